/*
 * Queries bank branches that match a bank, province, city and keyword taken from the launching
 * intent, and lets the user pick one. initData reads those extras and starts GetBranch, which
 * posts the query in the background. When the reply arrives, GetBranch builds a CommonAdapter over
 * the parsed Branch list. Tapping a row returns that Branch under "fenhang" with result code 273
 * and finishes the screen; an empty or missing result shows the empty-state view instead.
 */
package com.brineren.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Branch;
import com.brineren.beans.JSONFunctions;
import com.brineren.utils.CommonAdapter;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.ViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.ui.BindView;

//选择支行
public class SelectBranchActivity extends ExActivity {
    private CommonAdapter mAdapter;
    @BindView(id = R.id.list_banklist)
    private ListView list_banklist;
    private String bankCode;
    private String cityCode;
    private String provinceCode;
    /**
     * Used as the keyword when the intent has no "_name" extra, so the query then goes out with an
     * empty keyword rather than null.
     */
    private String keyword = "";
    /**
     * Zero-based page index; the request sends start + 1. With the value 0 kept here, the query
     * asks for page "1" with a page size of "20".
     */
    private int start = 0;
    /**
     * Holds the latest parsed branch list.
     */
    private List<Branch> item;
    @BindView(id = R.id.con_not_view)
    private TextView con_not_view;

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_select_bank);
        setWindows();

    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("bankname")) {
                bankCode = bundle.getString("bankname");
            }
            if (bundle.containsKey("city")) {
                cityCode = bundle.getString("city");
            }
            if (bundle.containsKey("province")) {
                provinceCode = bundle.getString("province");
            }
            if (bundle.containsKey("_name")) {
                keyword = bundle.getString("_name");
            }
        }
        new GetBranch(aty).execute();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setTitle("选择银行网点");


    }

    //查询支行
    private class GetBranch extends OkHttpLoading<Void, String> {
        public GetBranch(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... voids) {
            HttpApi api = new HttpApiImpl();
            String res = null;
            try {
                // A failed post is printed and leaves res null. That null is logged and handed on
                // as the task result.
                res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", api.GetBankBranch(bankCode, cityCode, provinceCode, keyword, (start + 1) + "", "20")
                        .getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.e(res);
            return res;
        }

        @Override
        public void doStuffWithResult(String s) throws JSONException {
            JSONObject json = new JSONObject(s);
            // Parsed under the method key "yumei.util.bank.branch.get". Only a non-empty list gets
            // an adapter; otherwise no adapter is set and the empty-state view appears.
            item = JSONFunctions.BankBranch(json, "yumei.util.bank.branch.get");
            if (item != null && !item.isEmpty()) {
                con_not_view.setVisibility(View.GONE);
                list_banklist.setAdapter(mAdapter = new CommonAdapter<Branch>(aty, item, R.layout.bank_item) {
                    @Override
                    public void convert(ViewHolder helper, final Branch item) {
                        helper.setText(R.id.tv_bankname, item.getName());
                        helper.setText(R.id.tv_bankBranch, item.getCode());
                        helper.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.putExtra("fenhang", item);
                                setResult(273, intent);
                                aty.finish();
                            }
                        });

                    }
                });
            } else {

                con_not_view.setVisibility(View.VISIBLE);
            }
        }
    }
}
