/*
 * Lists the saved payee records from the local database and returns the tapped one to the caller.
 * onCreate binds the views, opens DatabaseImpl and keeps the launching Intent, then initDate
 * attaches an empty adapter and starts getListTask. That task reads the records in the background.
 * On the main thread it flags the record matching the incoming "zzhk" extra, stores the list in
 * infos and hands it to the adapter. A row tap writes the chosen record back under "zzhk" and
 * finishes with result code 273.
 */
package com.brineren.activity.zhuanzhanghuikuan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.adapter.ZzHkListAdatper;
import com.brineren.beans.HKInfo;
import com.brineren.db.DatabaseImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/* 转账回款界面 */
public class ZzHkListActivity extends ExActivity implements View.OnClickListener {

	private ImageView img_back;

	private TextView tv_title;

	private ListView list_zzhk;

	private ZzHkListAdatper adapter;
	private DatabaseImpl impl;
	/**
	 * Null until the load finishes; rows exist only after the adapter receives this list, so row
	 * taps always see it set.
	 */
	private List<HKInfo> infos;

	private Intent intent;
	/**
	 * The record passed in under "zzhk", used only to pre-flag the matching row; may be null.
	 */
	private HKInfo isSelectHkInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.zzhklist);
		setupView();
		impl = new DatabaseImpl(ZzHkListActivity.this);
		intent = this.getIntent();
		isSelectHkInfo = (HKInfo) intent.getSerializableExtra("zzhk");
		initDate();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.cyskf));

		list_zzhk = (ListView) findViewById(R.id.list_zzhk);
		list_zzhk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent.putExtra("zzhk", (Serializable) infos.get(position));
				// The launching Intent is reused, so any other extras it carried go back to the
				// caller together with the new "zzhk" record.
				setResult(273, intent);
				finish();
			}
		});
	}

	private void initDate() {
		adapter = new ZzHkListAdatper(this);
		list_zzhk.setAdapter(adapter);
		new getListTask().execute();
	}

	private class getListTask extends AsyncTask<Void, Void, List<HKInfo>> {

		@Override
		protected List<HKInfo> doInBackground(Void... params) {
			return impl.getHKInfoList();
		}

		@Override
		protected void onPostExecute(List<HKInfo> result) {
			super.onPostExecute(result);
			// On a null result the adapter keeps no rows and infos stays null.
			if (result != null) {
				if (isSelectHkInfo != null) {
					for (int i = 0; i < result.size(); i++) {
						// Only the first record with a matching id is flagged; for example, if the
						// list holds ids 3, 7, 9 and the passed record has id 7, index 1 is
						// flagged and the scan stops.
						if (isSelectHkInfo.getId() == result.get(i).getId()) {
							result.get(i).setSelect(true);
							break;
						}
					}
				}
				infos = result;
				// The cast requires getHKInfoList to have returned an ArrayList.
				adapter.setList((ArrayList<HKInfo>) infos);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}

	}

}
