/*
 * Shows a form for one AirPerson's name, phone and optional email, and saves it through
 * DatabaseImpl as a new record or an edit. The int extra "type" picks the mode: 0 starts from an
 * empty AirPerson and 1 replaces it with the serialized "airperson" extra, before setupView fills
 * the fields from it. On submit the input is checked and copied onto that same object, which is
 * added when type is 0 and updated otherwise. The person is then returned to the caller under
 * "airperson" with result code 305.
 */
package com.brineren.activity.airtickorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.AirPerson;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.UiCommon;

public class LinkPersonMsgActivity extends ExActivity implements
		View.OnClickListener {
	private ImageView img_back;
	private TextView tv_title;
	private TextView btnSubmit;
	private EditText first_et_name,second_et_name,third_et_name;
	private LinearLayout lin_first,lin_second,lin_third;
	private ImageView first_img_tag_1,second_img_tag_1,third_img_tag_1;
	private TextView first_tv_tag_2,second_tv_tag_2,third_tv_tag_2;
	/**
	 * Mode from the launch intent: 0 takes the create path and every other value takes the edit
	 * path, but only 1 loads a passed person.
	 */
	private int type;
	/**
	 * Holds the record being edited and receives the form values on submit; setupView reads it, so
	 * it must be assigned before that call.
	 */
	private AirPerson person;
	private DatabaseImpl impl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linkperson);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		person = new AirPerson();
		if(type == 1){
			person = (AirPerson) intent.getSerializableExtra("airperson");
		}
		setupView();
		impl = new DatabaseImpl(this);
	}
	
	private void setupView(){
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		lin_first = (LinearLayout) findViewById(R.id.lin_first);
		// The three rows reuse the same child ids, so each lookup goes through its own row layout
		// rather than the whole window.
		first_img_tag_1 = (ImageView) lin_first.findViewById(R.id.img_tag_1);
		first_et_name = (EditText) lin_first.findViewById(R.id.et_name);
		first_tv_tag_2 = (TextView) lin_first.findViewById(R.id.tv_tag_2);
		first_tv_tag_2.setText(getResources().getString(R.string.bitian));
		first_img_tag_1.setImageResource(R.drawable.image_people);
		lin_second = (LinearLayout) findViewById(R.id.lin_second);
		second_img_tag_1 = (ImageView) lin_second.findViewById(R.id.img_tag_1);
		second_et_name = (EditText) lin_second.findViewById(R.id.et_name);
		second_tv_tag_2 = (TextView) lin_second.findViewById(R.id.tv_tag_2);
		second_tv_tag_2.setText(getResources().getString(R.string.bitian));
		second_img_tag_1.setImageResource(R.drawable.image_phone);
		lin_third = (LinearLayout) findViewById(R.id.lin_third);
		third_img_tag_1 = (ImageView) lin_third.findViewById(R.id.img_tag_1);
		third_et_name = (EditText) lin_third.findViewById(R.id.et_name);
		third_tv_tag_2 = (TextView) lin_third.findViewById(R.id.tv_tag_2);
		third_tv_tag_2.setText(getResources().getString(R.string.kexuan));
		third_img_tag_1.setImageResource(R.drawable.image_email);
		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		if(type == 0){
			tv_title.setText(getResources().getString(R.string.newlianxiren));
			first_et_name.setHint(getResources().getString(R.string.card_1));
			second_et_name.setHint(getResources().getString(R.string.card_2));
			third_et_name.setHint(getResources().getString(R.string.card_3));
		}else{
			tv_title.setText(getResources().getString(R.string.editlianxiren));
			// In edit mode name and phone are filled in, while email is filled only when present
			// so the hint stays for a null email.
			first_et_name.setText(person.getName());
			second_et_name.setText(person.getTel());
			third_et_name.setHint(getResources().getString(R.string.card_3));
			if(person.getEmail() != null){
				third_et_name.setText(person.getEmail());
			}	
		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnSubmit:
			// Name must be non-blank after trimming, but phone is only checked against the exact
			// empty string here; for example "  " passes this test and is then rejected by the
			// length check, since it trims to length 0.
			if (first_et_name.getText() == null || first_et_name.getText().toString().trim().equals("")
					|| second_et_name.getText() == null || second_et_name.getText().toString().equals("")
				){
				UiCommon.INSTANCE.showTip("请填写必填项", ""); return;
			}
			// Length is counted on the trimmed text, so surrounding spaces do not count toward the 11
			// characters.
			if(second_et_name.getText().toString().trim().length()!= 11){
				UiCommon.INSTANCE.showTip("手机号码格式不正确", ""); return;
			}
			// Stored values are trimmed, matching what the checks above measured.
			person.setName(first_et_name.getText().toString().trim());
			person.setTel(second_et_name.getText().toString().trim());
			// A blank email clears any email already on the person.
			if(third_et_name.getText() !=null && !third_et_name.getText().toString().trim().equals("")){
				person.setEmail(third_et_name.getText().toString().trim());	
			}else{
				person.setEmail(null);
			}
			// The same person object goes to the database and back to the caller, so the caller
			// sees the trimmed values and the cleared or set email.
			if(type == 0){
				impl.addLianxiPerson(person);
				Intent intent = new Intent();
				intent.putExtra("airperson", person);
				setResult(305, intent);
				finish();
			}else{
				Intent intent;
				intent = new Intent();
				impl.updateLianxiPerson(person);
				intent.putExtra("airperson", person);
				setResult(305, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
}
