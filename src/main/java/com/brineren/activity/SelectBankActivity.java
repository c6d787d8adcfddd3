/*
 * Shows a list from which the user picks a bank, then returns the picked item to the calling
 * screen. The launching intent's "_binid" extra chooses the mode. When it holds a Bank, bank names
 * are read from the local database through DataHelperImpl. Only when that read yields an empty
 * list is GetBankListInfo run: it posts a request, parses the reply, saves each bank locally and
 * fills the adapter. Tapping a row puts the row object back under "_binid" with result code 273
 * and closes the screen.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.Myadapter.SelectAdapter;
import com.brineren.R;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Bank;
import com.brineren.beans.BankName;
import com.brineren.beans.City;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.Provinces;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

public class SelectBankActivity extends ExActivity {
    private SelectAdapter adapter;
    @BindView(id = R.id.list_banklist)
    private ListView list_banklist;
    /**
     * Mode marker read from the "_binid" extra. It stays null when the intent has no extras or no
     * such key, and in that case initWidget loads no list at all.
     */
    private Object object;
    @BindView(id = R.id.con_not_view)
    private TextView con_not_view;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_select_bank);
        setWindows();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("_binid")) {
                object = bundle.getSerializable("_binid");
            }

        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("选择银行");
        con_not_view.setVisibility(View.GONE);
        list_banklist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // The row object goes back under the same "_binid" key the screen was launched
                // with, cast to whichever of the three serializable types it is. A row of any
                // other type finishes with an intent that carries no extra.
                if (adapter.getItem(position) instanceof BankName) {
                    intent.putExtra("_binid", (BankName) adapter.getItem(position));
                } else if (adapter.getItem(position) instanceof Provinces) {
                    intent.putExtra("_binid", (Provinces) adapter.getItem(position));
                } else if (adapter.getItem(position) instanceof City) {
                    intent.putExtra("_binid", (City) adapter.getItem(position));
                }
                SelectBankActivity.this.setResult(273, intent);
                SelectBankActivity.this.finish();
            }
        });
        // The adapter is created after the click listener is set but before any data arrives. The
        // listener only reads it when a row is tapped, and by then it has been assigned.
        adapter = new SelectAdapter(this);
        list_banklist.setAdapter(adapter);
        if (object != null) {
            if (object instanceof Bank) { //加载银行
                setTitle(getResources().getString(R.string.selectbank));
                DataHelper dataHelper = new DataHelperImpl();
                try {
                    // A non-empty result is shown directly. A database error is only printed,
                    // which leaves the list empty and starts no download.
                    List<BankName> list = dataHelper.QueryAllBankInfo(aty);
                    if (!list.isEmpty()) {
                        LogUtils.e(list.size() + "");
                        adapter.setList((ArrayList) list);

                    } else {
                        new GetBankListInfo(aty).execute(); // the list is stored by the first screen that loads it
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (object instanceof Provinces) {
                setTitle(getResources().getString(R.string.selectbank));

            } else if (object instanceof City) {
                setTitle(getResources().getString(R.string.selectbank));

            }
        }
    }

    /**
     * Background task: doInBackground posts the bank-list request and returns the reply text, or
     * null when the post throws. doStuffWithResult then parses that text on the result side.
     */
    private class GetBankListInfo extends OkHttpLoading<Void, String> {

        public GetBankListInfo(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                // substring(1) drops the first character of the rendered parameter string before
                // it is sent as the post body.
                return OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", new HttpApiImpl().GetBankInfo().getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            // The reply is parsed under the method key "yumei.util.bank.get". A null or empty
            // result reveals the empty-state view and leaves the adapter untouched.
            ArrayList<Bank> banks = JSONFunctions.BankNameInfo(new JSONObject(s), "yumei.util.bank.get");
            if (banks == null || banks.isEmpty()) {
                con_not_view.setVisibility(View.VISIBLE);
                return;
            }
            DataHelper dataHelper = new DataHelperImpl();
            ArrayList<BankName> list = new ArrayList<BankName>();
            // Each Bank is copied into a BankName holding only its name and code, and saved one at
            // a time. A failed save is printed and the loop goes on, so the list still shows every
            // bank even if some were not stored.
            for (Bank bank : banks) {
                BankName name = new BankName();
                name.setBankName(bank.getBankName());
                name.setBankCode(bank.getCode());
                list.add(name);
                try {
                    dataHelper.saveBankINfo(aty, name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            adapter.setList((ArrayList) list);
        }
    }

}
