/*
 * Menu of three bill-payment entries (electricity, water, gas) plus a back button, all handled by
 * one onClick. Each entry opens screen 52 with a biz_type and title. The entries do so only when
 * the current user has a non-empty term_id and term_mac, and otherwise open screen 96 instead.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.UiCommon;

/**
 * 生活交费
 *
 */
public class LivingPaymentActivity extends ExActivity implements View.OnClickListener{
	private ImageView img_back;
	private TextView tv_title;
	private LinearLayout lin_dian;
	private LinearLayout lin_shui;
	private LinearLayout lin_ran;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livingpayment);
		setupView();
	}
	/**
	 * Registers this activity as the listener for all four views, so every tap goes through the
	 * switch in onClick.
	 */
	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("生活缴费");
		
		lin_dian = (LinearLayout) findViewById(R.id.lin_dian);
		lin_shui = (LinearLayout) findViewById(R.id.lin_shui);
		lin_ran = (LinearLayout) findViewById(R.id.lin_ran);
		lin_dian.setOnClickListener(this);
		lin_shui.setOnClickListener(this);
		lin_ran.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_dian:
            // Null is checked before length, so a missing or empty terminal id or MAC sends the
            // user to screen 96 with no bundle.
            if(UiCommon.INSTANCE.getiUser().getTerm_id() == null || UiCommon.INSTANCE.getiUser().getTerm_id().length() == 0||
                UiCommon.INSTANCE.getiUser().getTerm_mac() == null || UiCommon.INSTANCE.getiUser().getTerm_mac().length() == 0){
                    UiCommon.INSTANCE.showActivity(96,null);
            } else {
                    Bundle b = new Bundle();
                    // Screen 52 is shared by all three entries; only biz_type and the title
                    // differ.
                    b.putString("biz_type", "electric");
                    b.putString("title", "电费");
                    UiCommon.INSTANCE.showActivity(52, b);
            }
			break;
		case R.id.lin_shui:
            if(UiCommon.INSTANCE.getiUser().getTerm_id() == null || UiCommon.INSTANCE.getiUser().getTerm_id().length() == 0||
                UiCommon.INSTANCE.getiUser().getTerm_mac() == null || UiCommon.INSTANCE.getiUser().getTerm_mac().length() == 0){
                    UiCommon.INSTANCE.showActivity(96,null);
            } else {
                    Bundle b = new Bundle();
                    b.putString("biz_type", "water");
                    // Same terminal check as the electricity entry, with biz_type "water".
                    b.putString("title", "水费");
                    UiCommon.INSTANCE.showActivity(52, b);
            }
			break;	
		case R.id.lin_ran:
            if(UiCommon.INSTANCE.getiUser().getTerm_id() == null || UiCommon.INSTANCE.getiUser().getTerm_id().length() == 0||
                UiCommon.INSTANCE.getiUser().getTerm_mac() == null || UiCommon.INSTANCE.getiUser().getTerm_mac().length() == 0){
                    UiCommon.INSTANCE.showActivity(96,null);
            } else {
                    Bundle b = new Bundle();
                    // Same terminal check again, with biz_type "gas".
                    b.putString("biz_type", "gas");
                    b.putString("title", "燃气费");
                    UiCommon.INSTANCE.showActivity(52, b);
            }
			break;
		default:
			break;
		}
		
	}

}
