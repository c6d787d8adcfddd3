/*
 * Lets the user pick a bank, province and city, search for a branch by name, and returns the
 * chosen branch name to the caller. Bank, province and city are each chosen on screen 47 under
 * request 274, and onActivityResult tells them apart by the class of the returned object. The
 * branch search goes to screen 67 under request 819, and its result sets bankdetailname. The next
 * button returns only bankdetailname, so the screen cannot finish with a result until a branch has
 * come back from the search.
 */
package com.brineren.activity.zhuanzhanghuikuan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.beans.Bank;
import com.brineren.beans.Branch;
import com.brineren.beans.City;
import com.brineren.beans.Provinces;
import com.brineren.utils.UiCommon;

import java.io.Serializable;

public class SelectZZHKBankActivity extends ExActivity implements View.OnClickListener{
	
	private ImageView img_back;
	private TextView tv_title;
	private LinearLayout lin_bank,lin_sf,lin_next,lin_city;
	private Bank bank;
	private Provinces provinces;
	private City city;
	private TextView tv_bank,tv_sf,tv_city;
	private EditText edAdrr;
	private String bankdetailname;
	private TextView btn_js;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectbank2);
		// Empty beans are created first so that the pickers can be launched and the guards in
		// onClick can read codes and names before anything is chosen; those guards treat a code of
		// 0 as not yet chosen.
		bank = new Bank();
		provinces = new Provinces();
		city = new City();
		setupView();
	}
	
	private void setupView(){
		
		img_back = (ImageView)findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		
		tv_title = (TextView)findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.selectbank));
		
		lin_bank = (LinearLayout)findViewById(R.id.lin_bank);
		lin_bank.setOnClickListener(this);
		
		tv_bank = (TextView)findViewById(R.id.tv_bank);
		tv_sf = (TextView)findViewById(R.id.tv_sf);
		lin_sf = (LinearLayout)findViewById(R.id.lin_sf);
		lin_sf.setOnClickListener(this);
		lin_city = (LinearLayout)findViewById(R.id.lin_city);
		lin_city.setOnClickListener(this);
		
		tv_city = (TextView)findViewById(R.id.tv_city);
		btn_js= (TextView)findViewById(R.id.btn_js);
		btn_js.setOnClickListener(this);
		
		edAdrr = (EditText)findViewById(R.id.edAdrr);
		
		lin_next = (LinearLayout)findViewById(R.id.lin_next);
		lin_next.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.img_back:
			finish();
			break;
		case R.id.lin_next:
			// bankdetailname is set only from a search result at request 819, so typing in edAdrr
			// alone does not pass this check.
			if(bankdetailname == null || bankdetailname.equals("")){
				UiCommon.INSTANCE.showTip("请选择未选项", "");
				return;
			}
			Intent intent = new Intent();	
			intent.putExtra("_binid", bankdetailname);	
			// 273 is also the result code this screen expects back from its own pickers.
			setResult(273,intent); 
			finish();
			break;
		case R.id.lin_bank:
			Bundle aBundle = new Bundle();
			// The current selection is sent under "_binid"; the three pickers share screen 47 and
			// request 274 and differ only in the type of object sent.
			aBundle.putSerializable("_binid",bank);
			UiCommon.INSTANCE.showActivityForResult(47, aBundle,274);
			break;
		case R.id.lin_sf:
			Bundle aBundle2 = new Bundle();
			aBundle2.putSerializable("_binid",provinces);
			UiCommon.INSTANCE.showActivityForResult(47, aBundle2,274);
			break;
		case R.id.lin_city:
			// A city can be picked only after a province with a name and a non-zero code has come
			// back.
			if(provinces.getName() == null || provinces.getCode() == 0){
				UiCommon.INSTANCE.showTip("请先选择省份", "");
			}else{
				Bundle aBundle3 = new Bundle();
				aBundle3.putSerializable("_binid",city);
				UiCommon.INSTANCE.showActivityForResult(47, aBundle3,274);
			}
			break;
		case R.id.btn_js:
			Bundle aBundle1 = new Bundle();
			if(bank.getCode() == 0){
				UiCommon.INSTANCE.showTip("请选择银行,再检索", "");
				return;
			}

			if(edAdrr.getText().toString() == null || edAdrr.getText().toString().equals("")){
				UiCommon.INSTANCE.showTip("请输入分行或支行名称,再重新检索!!!");
				return;
			}
			
			// The bank code is sent as text; an unset province code of 0 becomes "", and a null
			// city code becomes "", so the search bundle can hold only a bank and a name.
			aBundle1.putString("bankname",""+bank.getCode());
			aBundle1.putString("city", city.get_code() == null ? "" : city.get_code());
			aBundle1.putString("province", provinces.getCode() == 0 ? "" : ""+provinces.getCode());
			aBundle1.putString("_name",edAdrr.getText().toString());
			
			UiCommon.INSTANCE.showActivityForResult(67, aBundle1,819);
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 274){
			if(resultCode == 273){
				Serializable object = data.getSerializableExtra("_binid");
	            if (object!=null) {
	            	if(object instanceof Bank){
	            		bank = (Bank)object;
	            		tv_bank.setText(bank.getBankName().toString());
	            	}else if(object instanceof Provinces){
	            		// Choosing a province clears the city's code and name, ties the city to
	            		// the new province code and resets the city label, so a city from the
	            		// previous province is not kept.
	            		provinces = (Provinces)object;
	            		city.set_code("");
	            		city.setCity("");
	            		city.setProvinceCode(provinces.getCode());
	            		tv_city.setText("城市");
	            		tv_sf.setText(provinces.getName().toString());
	            	}else if(object instanceof City){
	            		city = (City)object;
	            		tv_city.setText(city.getCity());
	            	}
	            }
			}
		}else if(requestCode == 819){
			if(resultCode == 273){
				// The branch comes back under "fenhang"; a null or empty name leaves both the text
				// field and bankdetailname as they were.
				Branch branch = (Branch)data.getSerializableExtra("fenhang");
				if(branch != null){
					if(branch.getName() != null && !branch.getName().equals("")){
						edAdrr.setText(""+branch.getName());
						bankdetailname = branch.getName();
					}
				}
			}
		}
	}
}
