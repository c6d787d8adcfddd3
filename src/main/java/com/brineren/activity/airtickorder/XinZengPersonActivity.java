/*
 * Shows a form for an AirPerson's name, ID document type and ID number, for a new entry or for
 * editing a passed one. The int extra "neworedit" is 0 for new, while any other value loads the
 * serialized "airperson" extra. The field dex holds the chosen index into idType and is shared by
 * setupView, the type chooser dialog and submit. On submit the keyboard is hidden and both fields
 * are required. Then, by dex, the number is checked with IDcheckClassUtil.validateCard for index 0
 * or taken as is for the others, and the person is saved with addDengjiPerson.
 */
package com.brineren.activity.airtickorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.AirPerson;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.IDcheckClassUtil;
import com.brineren.utils.UiCommon;

public class XinZengPersonActivity extends ExActivity implements
		View.OnClickListener {
	private EditText et_name,ed_credentials;
	private LinearLayout lin_selecttype;
	private ImageView img_back;
	private TextView tv_idtype;
	private TextView tv_title;
	private TextView btnSubmit;
	private int type;
	private AirPerson person;
	private DatabaseImpl impl;
	/**
	 * Index order matters: the stored ID type equals the index for 0 and 1, while index 2 is
	 * stored as 9.
	 */
	private String[] idType = { "身份证", "护照", "其它"};
	/**
	 * Currently selected index into idType; it starts at 0 for new entries and is changed only by
	 * setupView and the chooser dialog.
	 */
	private int dex;
	/**
	 * The launch intent, kept so setupView can read its extras after onCreate.
	 */
	private Intent intent;
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personmsg);
		intent = getIntent();
		type = intent.getIntExtra("neworedit", 0);
		person = new AirPerson();
		if(type != 0){
			person = (AirPerson) intent.getSerializableExtra("airperson");
		}
		impl = new DatabaseImpl(this);
		setupView();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_name = (EditText) findViewById(R.id.et_name);
		ed_credentials = (EditText) findViewById(R.id.ed_credentials);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		lin_selecttype = (LinearLayout) findViewById(R.id.lin_selecttype);
		tv_idtype = (TextView) findViewById(R.id.tv_idtype);
		lin_selecttype.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		if(type == 0){
			tv_title.setText(getResources().getString(R.string.newdengjiren));
			// Only the presence of the "trian" key matters, not its value; it swaps in passenger
			// wording for the hint and title.
			Bundle abBundle=intent.getExtras();
			if(abBundle!=null&&abBundle.containsKey("trian")){
				et_name.setHint("请输入乘客姓名");
				tv_title.setText("新增乘客");
			}
		}else{
			// Stored type 9 maps back to index 2 and any other value is used directly, so the
			// idType lookup below needs a stored type of 0, 1 or 9.
			if(person.getIDtype() == 9){
				dex = 2;
			}else{
				dex = person.getIDtype();
			}
			tv_title.setText(getResources().getString(R.string.editdengjiren));
			et_name.setText(person.getName());
			tv_idtype.setText(idType[dex]);
			ed_credentials.setText(person.getIdentity());
			Bundle abBundle = intent.getExtras();
			if(abBundle != null&&abBundle.containsKey("trian")){
				et_name.setHint("请输入乘客姓名");
				tv_title.setText("编辑乘客");
			}
		}
		// Opens the soft keyboard on the name field as soon as the form is set up.
		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);  
		imm.showSoftInput(et_name,  InputMethodManager.SHOW_FORCED); 
		imm.toggleSoftInput(2, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			// The keyboard is hidden through the decor view's window token before the screen
			// closes, and only when the input method reports itself active.
			if(imm.isActive()){
				  View  view  =  getWindow().peekDecorView(); // 得到当前界面的装饰视图 
			      if  (view !=  null ) {
			    	  InputMethodManager inputmanger = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE); 
			    	  inputmanger.hideSoftInputFromWindow(view.getWindowToken(),  0 ); // 隐藏键盘 
			      } 
		    }   
			finish();
			break;
		case R.id.btnSubmit:
			// Hiding comes before validation, so the keyboard closes even when the input is then
			// rejected.
			if(imm.isActive()){
				  View  view  =  getWindow().peekDecorView(); // 得到当前界面的装饰视图 
			      if  (view !=  null ) {
			    	  InputMethodManager inputmanger = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE); 
			    	  inputmanger.hideSoftInputFromWindow(view.getWindowToken(),  0 ); // 隐藏键盘 
			      } 
		    }   
			if(et_name.getText().toString().trim().equals("")||ed_credentials.getText().toString().trim().equals("")){
				Toast.makeText(XinZengPersonActivity.this, "请完整的填写信息", 1000).show();
				return;
			}
			// The name is stored as typed, without trimming, unlike the checked ID number below.
			person.setName(et_name.getText().toString());
			if(dex==0){
				// When validateCard rejects the trimmed number, a tip is shown, nothing is saved,
				// and the screen stays open.
				if(IDcheckClassUtil.validateCard(ed_credentials.getText().toString().trim())){
					person.setIdentity(ed_credentials.getText().toString().trim());
	        		person.setIDtype(dex);
	        		// addDengjiPerson is called for both new and edited entries.
	        		impl.addDengjiPerson(person);
	        		// Only type 1 returns the person with result 274; other types finish without
	        		// setting a result.
	        		if(type == 1){
	        			Intent intent = new Intent();
	        			intent.putExtra("airperson", person);
	        			setResult(274, intent);
	        		}
		        	finish();
				}else{
					UiCommon.INSTANCE.showTip("请输入正确的身份证号码", "");
				}
			}else if(dex==1) {
				// Passport numbers get no format check and are stored untrimmed.
				person.setIdentity(ed_credentials.getText().toString());
        		person.setIDtype(dex);
        		impl.addDengjiPerson(person);
        		if(type == 1){
        			Intent intent = new Intent();
        			intent.putExtra("airperson", person);
        			setResult(274, intent);
        		}
	        	finish();
			}else if(dex==2){
				// "其它" is stored as ID type 9
				person.setIdentity(ed_credentials.getText().toString());
        		person.setIDtype(9);
        		impl.addDengjiPerson(person);
        		if(type == 1){
        			Intent intent = new Intent();
        			intent.putExtra("airperson", person);
        			setResult(274, intent);
        		}
	        	finish();
			}
			break;
		case R.id.lin_selecttype:
			SingleReferrerChoiceDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * 选择证件类型的单选对话框
	 */
	private void SingleReferrerChoiceDialog() {
		// The dialog preselects the current dex; picking an item only updates dex and the label,
		// and nothing is saved until submit.
		new AlertDialog.Builder(this)
				.setTitle("选择证件类型")
				.setInverseBackgroundForced(false)
				.setSingleChoiceItems(idType, dex,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dex = which;
								 tv_idtype.setText(idType[which]);
								dialog.dismiss();
							}
						}).show();
	}
}
