/*
 * Shows a transaction query screen with a begin and an end date and starts the query for that
 * range. Views are wired only when ClassTogo.checkIpos passes; otherwise DevChiceActivity is
 * started. The date rows open SelectDateActivity, and onResume copies StaticPath.STARTDATA and
 * ENDDATA into the labels. Submit either opens Selector_Dev_Activity or, once
 * StaticPath.Time2Beyang accepts the range, opens JiaoYiChaXunActivity with full-day bounds.
 */
package com.brineren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.Home.BaseFragment;
import com.brineren.R;
import com.brineren.beans.User;
import com.brineren.database.DataHelper;
import com.brineren.database.DataHelperImpl;
import com.brineren.utils.ClassTogo;
import com.brineren.utils.StaticPath;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.ViewInject;

public class FragmentPage5  extends BaseFragment{
	@BindView(id=R.id.lin_Begin,click=true)private LinearLayout lin_Begin;
	private LinearLayout lin_End;
	private TextView title,tvBegin,tvEnd,btnSubmit;
	private ImageView back_btn;
	private SimpleDateFormat df;
	private Activity act;
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    act  = activity;
	}
	
	private View view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_5, null);
		// This pattern is shared by the end date default and by dates restored in onResume, so
		// both labels hold the same form that Time2Beyang reads.
		df = new SimpleDateFormat("yyyy-MM-dd");
		// When the check fails, stupview never runs and the view fields stay null, which is why
		// onResume tests tvBegin and tvEnd.
		if(ClassTogo.checkIpos(act)){
			stupview();
		}else{
			Intent intent=new Intent();
        	intent.setClass(act.getApplicationContext(), DevChiceActivity.class);
        	FragmentPage5.this.startActivity(intent);
		}
		return view;
	}
	private void stupview(){
		title = (TextView) view.findViewById(R.id.title);
		title.setText("交易查询");
		tvBegin = (TextView) view.findViewById(R.id.tvBegin);
		tvEnd = (TextView) view.findViewById(R.id.tvEnd);
		lin_End = (LinearLayout) view.findViewById(R.id.lin_End);
		btnSubmit = (TextView) view.findViewById(R.id.btnSubmit);
		
		SimpleDateFormat dfOne=  new SimpleDateFormat("yyyy-MM");
		// Begin defaults to day 01 of the current month and end to today, so the first range
		// always lies inside one month.
		tvBegin.setText(dfOne.format(new Date())+"-01");
		tvEnd.setText(df.format(new Date()));
		lin_End.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("airticket", 0);
				// fromAct 2 marks the end date and the begin row sends 1; both rows use the same
				// request code.
				aBundle.putInt("fromAct", 2);
				aBundle.putString("title", "结束日期");
				Intent intent = new Intent();
				intent.putExtras(aBundle);
				intent.setClass(act, SelectDateActivity.class);
				startActivityForResult(intent, 4656);

			}
		});
		back_btn = (ImageView) view.findViewById(R.id.btn_back);
		back_btn.setVisibility(View.GONE);
		lin_Begin = (LinearLayout) view.findViewById(R.id.lin_Begin);
		lin_Begin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle aBundle = new Bundle();
				aBundle.putInt("airticket", 0);
				aBundle.putInt("fromAct", 1);
				aBundle.putString("title", "开始日期");
				Intent intent = new Intent();
				intent.putExtras(aBundle);
				intent.setClass(act, SelectDateActivity.class);
				startActivityForResult(intent, 4656);

			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// DEV_TYPE -1 goes to the device selector with the stored member id instead of
				// querying; an error while reading the user is caught and printed.
				if(StaticPath.DEV_TYPE==-1){
					try{	
						Bundle bundle=new Bundle();
						DataHelper dataHelper=new DataHelperImpl();
						User user=dataHelper.getUser(act);
						bundle.putString("user_id", user.getMemberId()+"");
						Intent intent=new Intent();
						intent.putExtras(bundle);
						intent.setClass(act, Selector_Dev_Activity.class);
						FragmentPage5.this.startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}else{
					// 0 opens the query, 1 and 2 show the matching toasts, and any other value
					// does nothing.
					int type=StaticPath.Time2Beyang(tvBegin.getText().toString(), tvEnd.getText().toString());
					if(type==0){
						Bundle b=new Bundle();
						// The appended times make the range cover the whole first and last day.
						b.putString("gmt_start", tvBegin.getText().toString()+" 00:00:00");
						b.putString("gmt_end",  tvEnd.getText().toString()+" 23:59:59");
						Intent intent=new Intent();
						intent.putExtras(b);
						intent.setClass(act, JiaoYiChaXunActivity.class);
						FragmentPage5.this.startActivity(intent);
					}else if(type==1){
						ViewInject.toast("日期不能跨月，请重新选择");
					}else if(type==2){
						ViewInject.toast("结束日期不能小于开始日期");
					}	
				}		
			}
		});
	}
	@Override
	public void onResume() {
		super.onResume();
		// Once set, the static dates replace the defaults on every resume.
		if(StaticPath.STARTDATA!=null && tvBegin!=null){
			tvBegin.setText(df.format(StaticPath.STARTDATA));
		}
		if(StaticPath.ENDDATA!=null && tvEnd!=null){
			tvEnd.setText(df.format(StaticPath.ENDDATA));
		}
	}

}
