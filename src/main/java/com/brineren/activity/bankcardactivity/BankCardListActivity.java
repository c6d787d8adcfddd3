/*
 * Lists the member's saved credit cards fetched from the gateway, and lets the user pay with one,
 * delete one, or go on to add a new card. initData reads the price, the business code and the
 * stored user. initWidget starts getCardList, which parses the response into bankCardslist and
 * calls setlist to build the adapter and size the ListView. Tapping a row opens
 * BankCardPayActivity; a long press reveals a delete overlay whose delete action runs
 * DeleteBankCardAnsycTask, and that task fetches the list again. The submit button opens
 * BankCardNumberActivity to add a card.
 */
package com.brineren.activity.bankcardactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.api.HttpApi;
import com.brineren.api.HttpApiImpl;
import com.brineren.beans.BankListBeans;
import com.brineren.beans.JSONFunctions;
import com.brineren.beans.User;
import com.brineren.database.Bank;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.CommonAdapter;
import com.brineren.utils.LogUtils;
import com.brineren.utils.OkHttpLoading;
import com.brineren.utils.OkUtils;
import com.brineren.utils.ViewHolder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpParams;
import org.kymjs.kjframe.ui.BindView;

public class BankCardListActivity extends ExActivity {
    @BindView(id=R.id.lepayLTV_bankCardListView)
    private ListView lepayLTV_bankCardListView;
    @BindView(id=R.id.lepayBT_addCard_submitButton,click=true)
    private Button lepayBT_addCard_submitButton;
    private User user;
    private String price;
    private String biz_code;
    /**
     * Holds the last delete button tapped. It is disabled on the tap so that it cannot send a
     * second delete while the request is running.
     */
    private View DELETE_VIEW;


    /**
     * Null until a fetch parses successfully. setlist hides the ListView while it is null.
     */
    private List<BankListBeans> bankCardslist;

    private CommonAdapter<BankListBeans> commonAdapter;


    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.activity_bank_card_list);

    }

    @Override
    public void initData() {
        super.initData();
        Bundle bundle =getIntent().getExtras();
        price = bundle.getString("price");
        // The business code is read under "bizCode" but forwarded under "biz_code", which is the
        // key the next screens read.
        biz_code = bundle.getString("bizCode");
        DataHelper dataBase = new DataHelperImpl();
        try {
           user = dataBase.getUser(aty);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        setWindows();
        setTitle("银行卡列表");
        // The list appears only after the network task returns. Until then the ListView keeps its
        // layout state.
        getlist();
    }

    private void getlist(){
        new getCardList(aty).execute();
    }

    private void setlist() {
        // A new adapter is built on every fetch, including the one after a delete, so row views
        // and their listeners are rebuilt each time.
        commonAdapter = new CommonAdapter<BankListBeans>(this, bankCardslist, R.layout.bankcardlist_item) {

            @Override
            public void convert(final ViewHolder holder,final BankListBeans bankListBeans) {
                // Rows alternate by position parity. For example, rows 0 and 2 get the green
                // background and row 1 gets the blue one.
                int position=holder.getPosition();
                if (position % 2 == 0) {
                    holder.setBackgroundRes(R.id.lepayRV_AddCard_CardInfo,R.mipmap.lepay_list_bg_green);
                } else {
                    holder.setBackgroundRes(R.id.lepayRV_AddCard_CardInfo, R.mipmap.lepay_list_bg_blue);
                }

                holder.setText(R.id.lepayTV_bankCard_name, bankListBeans.getBank_name());
                holder.setText(R.id.lepayTV_bankCard_type, "贷记卡");
                // Only the displayed number goes through Bank.convertString. The Intent below
                // carries the raw card number.
                holder.setText(R.id.lepayTV_bankCard_cardNumber, Bank.convertString(bankListBeans.getCard_no() + ""));
                holder.setOnClickListener(R.id.lepayRV_AddCard_CardInfo, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.putExtra("amount", price);
                        intent.putExtra("acctNo", bankListBeans.getCard_no());
                        intent.putExtra("creditCardID",bankListBeans.getCredit_card_id());
                        intent.putExtra("phoneNo",bankListBeans.getPhone());
                        intent.putExtra("biz_code",biz_code);
                        // This extra is set only on the saved-card path; BankCardAddActivity sends
                        // no "type" extra.
                        intent.putExtra("type",1);
                        intent.setClass(mContext, BankCardPayActivity.class);
                        showActivity(aty,intent);
                    }
                });

                holder.setOnLongClickListener(R.id.lepayRV_AddCard_CardInfo, new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Returning true consumes the long press, so the row's click listener does
                        // not also start the payment screen.
                        holder.setVisible(R.id.lepayRV_bankCard_item_deleteView, true);
                        return true;
                    }
                });

                holder.setOnClickListener(R.id.lepayRV_bankCard_item_deleteView, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the overlay background hides it without deleting anything.
                        v.setVisibility(View.GONE);
                    }
                });
                holder.setOnClickListener(R.id.lepayTV_bankCard_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DELETE_VIEW = v;
                        DELETE_VIEW.setEnabled(false);
                        // The delete is keyed by the card number and the member id, converted to a
                        // String.
                        deleteBankCard(bankListBeans.getCard_no(), user.getMemberId() + "");
                    }
                });
                holder.setOnClickListener(R.id.lepayTV_bankCard_cancle, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.setVisible(R.id.lepayRV_bankCard_item_deleteView, false);
                    }
                });
            }

        };

        if (bankCardslist != null) {
            lepayLTV_bankCardListView.setAdapter(commonAdapter);
            commonAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(lepayLTV_bankCardListView);
            lepayLTV_bankCardListView.setVisibility(View.VISIBLE);

        } else {
            lepayLTV_bankCardListView.setVisibility(View.GONE);
        }


    }

    /**
     * The argument order must match the task's use: args[0] is the card number and args[1] is the
     * member id.
     */
    private void deleteBankCard(String cardNo,String memberID){
        new DeleteBankCardAnsycTask(aty).execute(cardNo, memberID);
    }

    /**
     * Fetches the member's credit cards in the background and hands the raw response to the
     * list-building step.
     */
    private class getCardList extends OkHttpLoading<Void,String>{

        public getCardList(Context context) {
            super(context);
        }

        @Override
        public String doInBackground(Void... args) {
            HttpApi httpApi =new HttpApiImpl();
            String res = null;
            HttpParams httpParams =null;
            try {

                // queryCreditCard builds the request parameters for the member. substring(1) drops
                // the first character of the encoded string before it is posted as the body.
                httpParams =httpApi.queryCreditCard(user.getMemberId()+"");
                StringBuilder sb = httpParams.getUrlParams();
                String param =sb.toString();
                LogUtils.e("param="+param);
                res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?",param.substring(1));

            } catch (Exception e) {
                // Any failure leaves res null. doStuffWithResult then skips parsing, so the
                // current list stays on screen.
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String result) throws JSONException {
            LogUtils.e(result);
            if (result!=null) {
            JSONObject json =new JSONObject(result);
            // The list is extracted from the response node named by the service key
            // "member.creditcard.list.query".
            bankCardslist= JSONFunctions.getBankCardList(json, "member.creditcard.list.query");
            LogUtils.e("bankCardslist="+bankCardslist);
            setlist();
            }
        }

    }

    /**
     * Posts a credit-card delete for the given card and member, reports the outcome in a toast,
     * and reloads the list.
     */
    private class DeleteBankCardAnsycTask extends OkHttpLoading<String, String> {

        public DeleteBankCardAnsycTask(Context context) {
            super(context);
        }


        @Override
        public String doInBackground(String... args) {
            HttpApi mHttpApi = new HttpApiImpl();
            String res = null;
            HttpParams httpParams = null;
            try {
                httpParams = mHttpApi.deleteCreditCard(args[0], args[1]);
                StringBuilder sb = httpParams.getUrlParams();
                res = OkUtils.doPost("http://gateway.example:9008/opengw/router/rest.htm?", sb.toString().substring(1));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void doStuffWithResult(String result) throws JSONException {

            if (result != null) {
                LogUtils.e(result);
            }

            JSONObject json = new JSONObject(result);

            // deleteCard reads the success flag from the "memberprod.creditcard.delete" response
            // node.
            boolean isTrue = JSONFunctions.deleteCard(json, "memberprod.creditcard.delete");
            if (isTrue) {
                showToast("删除成功");
            } else {
                showToast("删除失败,请重试");
            }

            // The list is fetched again whatever the outcome, so the rows match the server and the
            // disabled delete button is replaced.
            getlist();//重新获取列表

        }
    }

    /**
     * 按子项高度设置ListView的总高度
     * @param listView
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter set, the height is left unchanged.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Every row is inflated and measured here, so the cost grows with the number of cards.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        // Height is the sum of row heights, plus one divider between each pair of rows. For
        // example, 3 rows of 120 px with 2 px dividers give 360 + 4 = 364.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // A further 5 px is added, giving 369 in the example above. With zero rows the divider
        // term is negative, e.g. 0 − 2 + 5 = 3.
        params.height += 5;
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.lepayBT_addCard_submitButton:
                // The keys "price" and "biz_code" are the ones BankCardNumberActivity reads in
                // initData.
                Bundle bundle = new Bundle();
                bundle.putString("price",price);
                bundle.putString("biz_code",biz_code);
                showActivity(aty,BankCardNumberActivity.class,bundle);

                break;
        }
    }


}
