/*
 * Lets the user pick boarding passengers (type 0) or a single contact (any other type) from people
 * stored in the local database, then returns the choice to the calling screen. onCreate reads the
 * mode and any earlier choices from the intent, and initDate starts NetListPerson to load the
 * people. NetListPerson's onPostExecute pre-marks those earlier choices and hands the list to the
 * adapter. Row taps flip each person's select flag. Submit checks the flags and finishes with a
 * result, while the add row opens another screen and reloads the list when it returns.
 */
package com.brineren.activity.airtickorder;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.adapter.AirPersonListAdapter;
import com.brineren.beans.AirPerson;
import com.brineren.db.DatabaseImpl;
import com.brineren.utils.UiCommon;

import java.util.ArrayList;

public class AddAirticketPersonActivity extends ExActivity implements
		View.OnClickListener {

	private ImageView img_back;
	private TextView tv_title, tv_xinzeng, tv_cangyong, btnSubmit;
	private LinearLayout lin_xinzeng;
	private ListView lv_personlist;

	private Context mContext;
	private int type;// 判断是选择登机人。还是联系人
	private DatabaseImpl impl;
	private Intent intent;
	private Bundle bundle;

	// 登机人列表，适配器
	private AirPersonListAdapter adapter;

	/**
	 * Request code shared by both add-person launches; onActivityResult reloads the list for it
	 * whatever the result code.
	 */
	private static final int REQUESTXINZENDJR = 290;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addairticketperson);
		mContext = this;
		intent = getIntent();
		type = intent.getIntExtra("persontype", 0);
		// May be null when no passengers were chosen before; the list form of getisSelect then
		// marks nothing.
		persons = (ArrayList<AirPerson>) intent
				.getSerializableExtra("dengjirenlist");

		bundle = intent.getExtras();
		// A contact chosen earlier, pre-marked later by the single-person getisSelect.
		if (bundle != null && bundle.containsKey("airperson")) {
			lianxiperson = (AirPerson) bundle.getSerializable("airperson");
		}

		setupView();
		initDate();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);

		tv_xinzeng = (TextView) findViewById(R.id.tv_xinzeng);
		tv_cangyong = (TextView) findViewById(R.id.tv_cangyong);
		lin_xinzeng = (LinearLayout) findViewById(R.id.lin_xinzeng);

		btnSubmit = (TextView) findViewById(R.id.btnSubmit);
		lin_xinzeng.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);

		if (type == 0) {
			tv_title.setText(this.getResources().getString(R.string.addperson));
			tv_xinzeng.setText(this.getResources().getString(R.string.xinzendjr));
			tv_cangyong.setText(this.getResources().getString(
					R.string.changyperson));

			bundle = intent.getExtras();
			// The mere presence of the "trian" key switches the labels to the alternate strings;
			// its value is only forwarded when the add row is tapped.
			if (bundle != null && bundle.containsKey("trian")) {
				tv_title.setText(this.getResources().getString(R.string.addperson_1));
				tv_xinzeng.setText(this.getResources().getString(
						R.string.xinzendjr_1));
				tv_cangyong.setText(this.getResources().getString(
						R.string.changyperson_1));
			}

		} else {
			tv_title.setText(this.getResources()
					.getString(R.string.xuanqulianxir));
			tv_xinzeng.setText(this.getResources().getString(R.string.xinzenlxr));
			tv_cangyong.setText(this.getResources()
					.getString(R.string.cangyonglxr));
		}

		lv_personlist = (ListView) findViewById(R.id.lv_personlist);

	}

	private ArrayList<AirPerson> persons;
	private ArrayList<AirPerson> dengjiPersonlist;
	private ArrayList<AirPerson> lianxirenList;
	private AirPerson lianxiperson;
	/**
	 * -1 means no contact is selected; submit in contact mode refuses to return while it is -1.
	 */
	private int lianxiPostion = -1;

	private void initDate() {

		impl = new DatabaseImpl(mContext);
		adapter = new AirPersonListAdapter(this);
		lv_personlist.setAdapter(adapter);
		adapter.setType(type);
		// Runs asynchronously, so dengjiPersonlist and lianxirenList stay null until
		// onPostExecute; submit's null and -1 checks cover that window.
		new NetListPerson().execute();

		lv_personlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView img_icon3 = (ImageView) view
						.findViewById(R.id.img_icon3);
				if (type == 0) {

					// Passenger mode allows many selections: each tap flips the flag and the row's
					// check icon in place, without redrawing through the adapter.
					if (dengjiPersonlist.get(position).isSelect()) {
						img_icon3.setVisibility(View.INVISIBLE);
						dengjiPersonlist.get(position).setSelect(false);
					} else {
						img_icon3.setVisibility(View.VISIBLE);
						dengjiPersonlist.get(position).setSelect(true);
					}

				} else {
					// Contact mode allows at most one selection: all flags are cleared before the
					// tapped one is set and its index kept in lianxiPostion.
					if (!lianxirenList.get(position).isSelect()) {
						for (int i = 0; i < lianxirenList.size(); i++) {
							lianxirenList.get(i).setSelect(false);
							// only rows currently on screen have a child view
							View child = parent.getChildAt(i);
							if (child != null) {
								child.findViewById(R.id.img_icon3)
										.setVisibility(View.INVISIBLE);
							}
						}
						lianxirenList.get(position).setSelect(true);
						lianxiPostion = position;
						img_icon3.setVisibility(View.VISIBLE);
						lv_personlist.setTag(position);
					} else {
						// Tapping the selected contact again deselects it, leaving nothing to
						// submit.
						img_icon3.setVisibility(View.INVISIBLE);
						lianxiPostion = -1;
						lianxirenList.get(position).setSelect(false);
					}
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btnSubmit:

			if (type == 0) {
				if (dengjiPersonlist != null && dengjiPersonlist.size() >= 1) {
					ArrayList<AirPerson> denjiPlist = new ArrayList<AirPerson>();
					for (int i = 0; i < dengjiPersonlist.size(); i++) {

						if (dengjiPersonlist.get(i).isSelect()) {
							denjiPlist.add(dengjiPersonlist.get(i));
						}
					}
					// Accepts 1 to 5 selected passengers; for example 6 selected shows the
					// five-passenger limit tip and the screen stays open.
					if (!(denjiPlist.size() > 5) && !(denjiPlist.size() < 1)) {
						Intent intent = new Intent();
						intent.putExtra("dengjirenlist", denjiPlist);
						// The two modes finish with different result codes, 0x113 for the
						// passenger list and 0x131 for one contact.
						setResult(0x113, intent);
						finish();
					} else {
						if (denjiPlist.size() > 5) {
							UiCommon.INSTANCE.showTip("登机人最多只能选5个", "");
						}
						if (denjiPlist.size() < 1) {
							UiCommon.INSTANCE.showTip("请选择登机人", "");
						}
					}

				} else {
					UiCommon.INSTANCE.showTip("请新增登机人", "");
				}

			} else {

				if (lianxiPostion != -1) {
					Intent intent = new Intent();
					intent.putExtra("airperson", lianxirenList.get(lianxiPostion));
					setResult(0x131, intent);
					finish();
				} else {
					UiCommon.INSTANCE.showTip("请选择联系人", "");
				}
			}

			break;
		case R.id.lin_xinzeng:
			if (type == 0) {
				Bundle aBundle = new Bundle();
				// Passes the "trian" value on to the add screen so it matches the mode this screen
				// was opened in.
				if (bundle != null && bundle.containsKey("trian")) {
					aBundle.putString("trian", bundle.getString("trian"));
				}
				aBundle.putInt("neworedit", 0);
				UiCommon.INSTANCE.showActivityForResult(25, aBundle, REQUESTXINZENDJR);
			} else {
				Bundle aBundle = new Bundle();
				aBundle.putInt("neworedit", 0);
				UiCommon.INSTANCE.showActivityForResult(21, aBundle, REQUESTXINZENDJR);
			}
			break;

		default:
			break;
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTXINZENDJR) {
			new NetListPerson().execute();
		}
	}

	/**
	 * Marks each person in persons whose id equals an id in persons_1 and returns that same list
	 * object, changed in place. For example, loaded ids 3, 7, 9 with persons_1 holding id 7 set
	 * the flag on the id-7 person only.
	 */
	private ArrayList<AirPerson> getisSelect(ArrayList<AirPerson> persons,
			ArrayList<AirPerson> persons_1) {

		ArrayList<AirPerson> temp = persons;
		if (persons_1 != null) {
			for (int j = 0; j < temp.size(); j++) {
				for (int i = 0; i < persons_1.size(); i++) {
					if (persons_1.get(i).getId() == temp.get(j).getId()) {
						temp.get(j).setSelect(true);
						break;
					}
				}

			}
			return temp;
		} else {
			return temp;
		}

	}

	/**
	 * Marks the first person whose id matches parperson and records its index in lianxiPostion,
	 * which lets submit return the contact without a new tap.
	 */
	private ArrayList<AirPerson> getisSelect(ArrayList<AirPerson> persons,
			AirPerson parperson) {

		ArrayList<AirPerson> temp = persons;
		if (parperson != null) {
			for (int i = 0; i < temp.size(); i++) {
				if (temp.get(i).getId() == parperson.getId()) {

					temp.get(i).setSelect(true);
					lianxiPostion = i;
					break;
				}

			}
			return temp;
		} else {
			return temp;
		}

	}

	/**
	 * Reads people from the database off the UI thread. onPostExecute marks them, stores them in the
	 * activity fields and gives them to the adapter.
	 */
	private class NetListPerson extends
			AsyncTask<Void, Void, ArrayList<AirPerson>> {

		@Override
		protected ArrayList<AirPerson> doInBackground(Void... arg0) {

			if (type == 0) {
				return (ArrayList<AirPerson>) impl.getdengjiPersons();
			} else {
				return (ArrayList<AirPerson>) impl.getLianxiPerson();
			}
		}

		@Override
		protected void onPostExecute(ArrayList<AirPerson> result) {
			super.onPostExecute(result);
			if (type == 0) {
				dengjiPersonlist = getisSelect(result, persons);
				adapter.setList(dengjiPersonlist);
			} else {
				// Reset before re-marking, so if the earlier contact is not in the reloaded list
				// no contact counts as selected.
				lianxiPostion = -1;
				lianxirenList = getisSelect(result, lianxiperson);
				adapter.setList(lianxirenList);
			}

		}
	}

}
