/*
 * Collects a debit card number, typed twice, and shows the bank it belongs to before passing the
 * card on to the next screen. Each edit of the confirmation field runs a GetBankName background
 * lookup when both entries match. The lookup writes the bank name into tv_cardbank, and the
 * next-step click reads it back from that view. When the screen is opened with a "cardinfo" extra,
 * that card replaces the empty one and pre-fills both fields.
 */
package com.brineren.activity.cardmanage;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.BankCard;
import com.brineren.beans.Bankinfo;
import com.brineren.db.LyjDB;
import com.brineren.utils.SharedPreferencesUtils;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;

/**
 * 
 *绑定卡的界面
 * 
 */

public class CardManageActivity extends ExActivity implements View.OnClickListener,TextWatcher {
	private Context mContext; // 上下文对象
	private ImageView img_back; // 返回按钮
	private TextView tv_title; // 导航title
	private LinearLayout lin_selectbank; // 布局--选择银行
	private TextView tv_bankname; // 银行
	private TextView tv_cardholder; // 持卡人姓名

	private TextView tv_cardbank; // 选择持卡人归属银行
	private LinearLayout lin_next; // 布局--下一步
	private TextView edPassword; // 输入框-储蓄卡卡号
	private TextView edPassword_1; // 输入框-储蓄卡卡号（确认）
	/**
	 * Card being built, created empty in onCreate or replaced by the "cardinfo" extra in
	 * setupView; the next-step click fills in number, bank name and holder.
	 */
	private BankCard card;
	private ArrayList<Bankinfo> infoList;  // 所有银行卡列表

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardmanage);
		mContext = this;
		card = new BankCard();
		setupView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back: // 返回
			finish();
			break;
		case R.id.lin_next: // 下一步
			
			// Both entries are trimmed before they are compared, so stray spaces do not block a
			// match.
			if (!edPassword.getText().toString().trim().equals("")) {
				if (edPassword.getText().toString().trim().equals(edPassword_1.getText().toString().trim())) {
					card.setCardNumber(edPassword.getText().toString().trim());
					
					// tv_cardbank is filled only by GetBankName, so an empty value here means the
					// lookup found no bank for this number or has not finished yet.
					String bankN = tv_cardbank.getText().toString().trim();
					if (bankN != null && bankN.length()>0 && !bankN.trim().equals("")) {
						card.setCardname(bankN);
						// The holder is always the logged-in user's name, not a typed value.
						card.setCardholder(UiCommon.INSTANCE.getiUser().getName());
						Bundle aBundle = new Bundle();
						aBundle.putSerializable("cardinfo", card);

						UiCommon.INSTANCE.showActivity(48, aBundle);
					}else{
						UiCommon.INSTANCE.showTip("目前不支持此银行卡,请更换银行卡", "");
					}
				}else{
					UiCommon.INSTANCE.showTip("两次输入的卡号不匹配", "");
				}
					
			} else {
				UiCommon.INSTANCE.showTip("请正确填写卡号", "");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化view
	 */
	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.cardmanage));

		lin_selectbank = (LinearLayout) findViewById(R.id.lin_selectbank);
		lin_selectbank.setOnClickListener(this);

		tv_bankname = (TextView) findViewById(R.id.tv_bankname);
		lin_next = (LinearLayout) findViewById(R.id.lin_next);
		lin_next.setOnClickListener(this);

		edPassword = (TextView) findViewById(R.id.edPassword);
		edPassword_1 = (TextView) findViewById(R.id.edPassword_1);
		
		tv_cardholder=(TextView) findViewById(R.id.tv_cardholder);
		tv_cardbank=(TextView) findViewById(R.id.tv_cardbank);
		
		// The watcher is attached before the extra is applied further down, so the setText calls
		// that pre-fill the fields also trigger onTextChanged and start the bank lookup.
		edPassword_1.addTextChangedListener(this);  // 监听输入框的输入
		
		tv_cardholder.setText(UiCommon.INSTANCE.getiUser().getName());
		Intent intent =getIntent();
		Bundle bundle =intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("cardinfo")) {
				card = (BankCard) bundle.getSerializable("cardinfo");
				edPassword.setText(card.getCardNumber());
				edPassword_1.setText(card.getCardNumber());
			}
		}
	}

	
	
	/**
	 * 添加Handler
	 */
	private void addMessageHandler() {
		// Only message 547 is acted on; a non-null obj replaces infoList, and every other message
		// or failed cast is ignored or logged.
		iHandler = new Handler() {

			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				try {

					int msgWhat = msg.what;
					switch (msgWhat) {
					case 547:
						
						if (msg.obj!=null) {
							infoList = (ArrayList<Bankinfo>) msg.obj;
						}
						
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("error.Root", e.toString());
				}
				super.handleMessage(msg);
			};
		};
	}

	/**
	 * 根据银行的Binid找出银行
	 */
	private String getBankNameToBinid(String binid){
		// Returns "" when infoList is null or empty or nothing matches; otherwise the first entry
		// whose BinId equals binid wins, so binid must be non-null.
		String bankName="";
		if (infoList !=null && infoList.size()>0) {
			for (int i = 0; i < infoList.size(); i++) {
				if (binid.equals(infoList.get(i).getBinId())) {
					
					bankName =infoList.get(i).getBankname();
					break;
				}
			}
		}
		return bankName;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The list is emptied in place rather than set to null.
		if (infoList != null) {
			infoList.clear();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Fires on every edit of the confirmation field only; the bank label is cleared whenever
		// the entries differ or the first is blank, and a new lookup starts on each change that
		// makes them equal.
		if (!edPassword.getText().toString().trim().equals("")) {
			if (edPassword.getText().toString().trim().equals(edPassword_1.getText().toString().trim())) {
				// The raw, untrimmed text of the first field is sent to the lookup.
				new GetBankName().execute(edPassword.getText().toString());
			}else{
				tv_cardbank.setText("");
			}
		}else{
			tv_cardbank.setText("");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	private class GetBankName extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			// The database is opened on the worker thread, and the whole card number is handed to
			// getBankname.
			LyjDB db = UiCommon.INSTANCE.createOrOpen(new SharedPreferencesUtils(
					getApplicationContext()));
			return db.getBankname(params[0]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread, and the next-step click depends on this value.
			tv_cardbank.setText(result);  // 填充银行卡名称
		}
	}
}
