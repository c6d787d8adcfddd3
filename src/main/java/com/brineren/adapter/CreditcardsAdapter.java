/*
 * Binds a list of CreditCard items into rows of the credit_item layout. Each row shows a bank
 * logo, bank name, province, branch name and a formatted card number. getView inflates a new row
 * or reuses a recycled one, reads the card at that position from the inherited mList and fills the
 * cached views. It then calls checkviewbg to pick the card background from the bank name. Every
 * row shows the success block and hides the wait and fail labels.
 */
package com.brineren.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.beans.CreditCard;
import com.brineren.database.Bank;

public class CreditcardsAdapter extends ArrayListAdapter<CreditCard> {
    private Handler handler = null;

    public CreditcardsAdapter(Activity context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and stored in a ViewHolder set as the tag; a recycled row
        // reuses that holder and skips the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.credit_item, null);
            holder = new ViewHolder();
            holder.tv_cardn = (TextView) convertView.findViewById(R.id.tv_cardn);
            holder.tv_fail = (TextView) convertView.findViewById(R.id.tv_fail);
            holder.tv_wait = (TextView) convertView.findViewById(R.id.tv_wait);
            holder.lin_success = (LinearLayout) convertView.findViewById(R.id.lin_success);
            holder.bank_name = (TextView) convertView.findViewById(R.id.bank_name);
            holder.bank_image = (ImageView) convertView.findViewById(R.id.imageView);
            holder.bankcard_bg = (RelativeLayout) convertView.findViewById(R.id.bankcard_bg);
            holder.priviceName = (TextView) convertView.findViewById(R.id.priviceName);
            holder.tv_banktypename = (TextView) convertView.findViewById(R.id.tv_banktypename);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //data
        final CreditCard cardc = mList.get(position);
        // Bank.getDrawable picks the logo from the bank name, and checkviewbg uses the same name
        // to pick the background.
        Drawable dw = Bank.getDrawable(cardc.getBank_name(),mContext);
        holder.bank_image.setImageDrawable(dw);
        holder.bank_name.setText(cardc.getBank_name());
        holder.priviceName.setText(cardc.getBank_province_name());
        // The card number is shown as formatted by Bank.convertString, not as the raw value.
        holder.tv_cardn.setText(Bank.convertString(cardc.getCard_no()));
        holder.tv_banktypename.setText(cardc.getBank_branch_name());
        // The default background is set before checkviewbg runs because a recycled row keeps the
        // previous card's background, and checkviewbg only replaces it when the bank name matches.
        holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_hbule_bg);
        checkviewbg(holder,cardc);
        // The status views are reset on every bind so a recycled row never keeps an earlier row's
        // state.
        holder.tv_wait.setVisibility(View.GONE);
        holder.tv_fail.setVisibility(View.GONE);
        holder.lin_success.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     *检查背景颜色获取
     */
    private void checkviewbg(ViewHolder holder,CreditCard cardc) {

        // Each check is independent rather than else-if, so when a name contains several of the
        // listed substrings, the last matching check wins. A name that matches none keeps the
        // default background set in getView. getBank_name() must not be null, since contains is
        // called on it directly.
        if(cardc.getBank_name().contains("农业银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_green_bg);
        }
        if(cardc.getBank_name().contains("建设银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_bule_bg);
        }
        if(cardc.getBank_name().contains("中信银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }

        if(cardc.getBank_name().contains("工商银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if(cardc.getBank_name().contains("广发银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if(cardc.getBank_name().contains("光大银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_yellow_bg);
        }
        if(cardc.getBank_name().contains("交通银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_bule_bg);
        }
        if(cardc.getBank_name().contains("招商银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if(cardc.getBank_name().contains("兴业银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_bule_bg);
        }
        if(cardc.getBank_name().contains("工商银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_red_bg);
        }
        if(cardc.getBank_name().contains("邮政储蓄银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_green_bg);
        }
        if(cardc.getBank_name().contains("平安银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_yellow_bg);
        }
        if(cardc.getBank_name().contains("温州银行")){
            holder.bankcard_bg.setBackgroundResource(R.mipmap.wallet_bankcard_yellow_bg);
        }
    }
    /**
     * Caches a row's child views so that findViewById runs only when a row is inflated.
     */
    static class  ViewHolder {
        TextView tv_cardn;
        TextView tv_fail;
        TextView tv_wait;
        LinearLayout lin_success;
        TextView bank_name;
        TextView tv_banktypename;
        TextView priviceName;
        ImageView bank_image;
        RelativeLayout bankcard_bg;
    }
}
