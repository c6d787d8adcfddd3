/*
 * Screen where the user types a referral code to bind a virtual terminal to their stored account.
 * initView reads the member id from DataHelper, and also the terminal id and MAC when the saved
 * Ipos pos_id starts with "xsn". The confirm button starts BindVIposAsyncTask with those values.
 * On a "00" result the task stores the returned pos_id in both the Ipos and the User records, then
 * finishes the host activity.
 */
package com.brineren.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.R;
import com.brineren.activity.LoginUserActivity;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.Ipos;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.ClassTogo;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.StaticPath;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendFragment extends Fragment {
    private EditText referralCode;
    /**
     * Host activity captured in onAttach; it serves as the Context for storage, toasts, the
     * network task and finishing the screen.
     */
    private Activity aty;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be an Activity, or this cast throws ClassCastException.
        aty = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.input_recommend, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment through a show/hide transaction also dismisses the keyboard opened
        // for referralCode, which initView must already have set.
        if (hidden) {
            hideKeyboard(referralCode);
        }
    }

    private void initView(View view) {
        final DataHelper dataHelper = new DataHelperImpl();
        String user_id = null;
        String term_id = null;
        String term_mac = null;
        // Any failure here, such as a missing user or a pos_id shorter than three characters, is
        // only logged; whatever was not yet assigned stays null and is still sent on confirm.
        try {
            user_id = "" + dataHelper.getUser(aty).getMemberId();
            Ipos ipos = dataHelper.getIpos(aty);
            boolean isVPos = false;
            if (ipos != null) {
                // The prefix test ignores case, so a pos_id of "XSN123" or "xsn123" both count as
                // virtual; a null Ipos leaves isVPos false.
                isVPos = ipos.getPos_id().substring(0, 3).equalsIgnoreCase("xsn");
            }
            // For a non-virtual or unbound terminal, term_id and term_mac are sent as empty
            // strings rather than null.
            if (isVPos)
                term_id = dataHelper.getUser(aty).getTerm_id();
            else
                term_id = "";
            if (isVPos)
                term_mac = dataHelper.getUser(aty).getTerm_mac();
            else
                term_mac = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        referralCode = (EditText) view.findViewById(R.id.referralCode);
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        // The values are copied into finals so the anonymous click listener can capture them; they
        // are fixed when the view is built and do not change later.
        final String finalUser_id = user_id;
        final String finalTerm_id = term_id;
        final String finalTerm_mac = term_mac;
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code only shows a toast. Otherwise the task gets the code, user id,
                // terminal id and MAC as params[0] to params[3].
                if ("".equals(referralCode.getText().toString()))
                    Toast.makeText(aty, "推荐码不能为空", Toast.LENGTH_LONG).show();
                else
                    new BindVIposAsyncTask(aty).execute(referralCode.getText().toString(), finalUser_id, finalTerm_id, finalTerm_mac);
            }
        });
    }

    private void hideKeyboard(View v) {
        InputMethodManager imm = ((InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        // The keyboard is hidden only while the input method manager reports it is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
        }
    }

    /**
     * 用推荐码绑定虚拟终端
     */
    private class BindVIposAsyncTask extends OkHttpLoading<String, String> {
        public BindVIposAsyncTask(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(String... params) {
            // res stays null if building or posting the request throws.
            String res = null;
            try {
                HttpApi server = new HttpApiImpl();
                // The device identification is placed between the referral code and the user id.
                // The first character of the parameter string is dropped before it is posted.
                res = OkUtils.doPost("http://www.payment-gateway.example:9008/opengw/router/rest.htm?",
                        server.BindVPosDevWithUser(params[0],
                                StaticPath.getDeviceIdentification(aty), params[1], params[2], params[3]).getUrlParams().toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String t) throws JSONException {
            try {
                JSONObject json = new JSONObject(t);
                DataHelper dataHelper = new DataHelperImpl();
                Ipos ipos = JSONFunctions.BindIpos(json, "yumei.terminal.ipos.activation");// 绑定
                // Result code "00" marks the device type as virtual, then saves the binding before
                // the user record is updated.
                if (ipos.getResult_code().equals("00")) {
                    StaticPath.DEV_TYPE = StaticPath.VIRTUAL_SN;
                    JSONObject jsonObject = JSONFunctions.doJson(json, "yumei.terminal.ipos.activation");
                    ipos.setPos_id(jsonObject.optString("pos_id"));
                    // IIUV is read from the field when the result arrives, so it holds whatever
                    // text is there at that moment.
                    ipos.setIIUV(referralCode.getText().toString());
                    dataHelper.saveIpos(aty, ipos);
                    // The stored user gets the new pos_id as both its term_id and its pos_id, and
                    // the MAC from the parsed Ipos, so a later initView finds the virtual
                    // terminal.
                    User mUser = dataHelper.getUser(aty);
                    mUser.setTerm_id(ipos.getPos_id());
                    mUser.setPos_id(jsonObject.optString("pos_id"));
                    mUser.setTerm_mac(ipos.getPos_mac());
                    dataHelper.saveUser(aty, mUser);
                    aty.finish();
                } else if (ipos.getResult_code().equals("29")) {
                    ClassTogo.togo(LoginUserActivity.class, new Intent(), aty);
                    aty.finish();
                } else {
                    // Any other code shows the server's result message and keeps the screen open
                    // for another try.
                    Toast.makeText(aty, ipos.getResult_msg(), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
