/*
 * Shows the current user's real-name verification status, taken from the shared UiCommon user, and
 * lets the user act on it. onCreate copies the user's state code, status message and memo into
 * fields before setupView runs, because setupView reads them to choose the text, the icon and
 * which links show. onClick then handles taps on the back arrow, the phone numbers and the two
 * action links. The support phone resource may hold two numbers separated by a comma; setupView
 * and onClick both split it the same way.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.utils.UiCommon;

public class ShiMingTipActivity  extends ExActivity implements View.OnClickListener{
	private ImageView img_back,ivIcon;
	private TextView tv_tel,tv_successpay,tv_title,tv_detail,tvSubmit,btnSubmit2;
	private String tel="";
	private LinearLayout lin_tixian,lin_submit;
	/**
	 * State code of the user: 4 gives the prompt-only layout, where the submit link just closes
	 * the screen, and any other value offers a re-upload.
	 */
	private int type;
	private String result,successdetail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.successpay);
		type=UiCommon.INSTANCE.getiUser().getState();
		result=UiCommon.INSTANCE.getiUser().getState_msg();
		successdetail=UiCommon.INSTANCE.getiUser().getMemo();
		setupView();
	}
	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		ivIcon=(ImageView) findViewById(R.id.ivIcon);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText("实名认证");
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_tel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_tel.setOnClickListener(this);
		tv_successpay=(TextView) findViewById(R.id.tv_successpay);
		tv_successpay.setText(result);
		tv_detail=(TextView) findViewById(R.id.tv_detail);
		tv_detail.setText(successdetail);
		// The memo line is hidden only when the status message exactly equals this approved text.
		if(result.equals("认证通过")){
			tv_detail.setVisibility(View.GONE);
		}
		lin_tixian=(LinearLayout) findViewById(R.id.lin_tixian);
		// This block of the shared successpay layout never shows on this screen.
		lin_tixian.setVisibility(View.GONE);
		lin_submit=(LinearLayout) findViewById(R.id.lin_submit);
		lin_submit.setOnClickListener(this);
		tvSubmit=(TextView) findViewById(R.id.tvSubmit);
		tvSubmit.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		btnSubmit2=(TextView) findViewById(R.id.btnSubmit2);
		btnSubmit2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		if(type==4){
			ivIcon.setImageResource(R.drawable.icon_prompt);
		}else{
			tvSubmit.setText("重新上传");
			btnSubmit2.setVisibility(View.VISIBLE);
			btnSubmit2.setOnClickListener(this);
			ivIcon.setImageResource(R.drawable.icon_prompt2);
		}
		// For a value like "12-34,56-78" the first number goes to tv_tel and the second to
		// tv_tel2, which is shown only in this case; without a comma tv_tel keeps its layout text.
		tel=getString(R.string.demand_tel);
		if(tel.contains(",")){
			TextView tv_tel2 = (TextView) findViewById(R.id.tv_tel2);
			tv_tel2.setVisibility(View.VISIBLE);
			tv_tel2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_tel2.setOnClickListener(this);
			tv_tel.setText(tel.split(",")[0]);
			tv_tel2.setText(tel.split(",")[1]);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_tel:
			String moblie="";
			if (tel.contains(",")) {
				// Dashes are stripped before dialing, so "12-34" becomes tel:1234, and ACTION_DIAL
				// only opens the dialer with that number.
				moblie=tel.split(",")[0].replaceAll("-", "");
			} else {
				moblie=tel.replaceAll("-", "");
			}
			Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ moblie));
			intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			break;
		case R.id.tv_tel2:
			// tv_tel2 gets a listener only in the comma branch of setupView, so index 1 exists
			// whenever this case runs.
			String moblie2 =tel.split(",")[1].replaceAll("-", "");
			Intent intent3 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ moblie2));
			intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent3);
			break;
		case R.id.lin_submit:
			// Matches setupView: with type 4 the link only closes the screen, otherwise it opens
			// screen 13 to upload again.
			if(type==4){
				finish();
			}else{
				UiCommon.INSTANCE.showActivity(13,null);
			}
			break;
		case R.id.btnSubmit2:
			// Closes the screen registered under 13 in the shared activity map, if it is open, and
			// then closes this one.
			Activity act=UiCommon.INSTANCE.iAllActi.get(13);
			if(act!=null)	act.finish();
			finish();
			break;
		default:
			break;
		}
	}

}
