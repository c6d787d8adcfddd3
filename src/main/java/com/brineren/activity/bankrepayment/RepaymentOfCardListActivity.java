/*
 * Loads the saved cards from DatabaseImpl in a background task, lists them, and returns the tapped
 * card to the caller. A card passed in under "xyk" is matched by id against the loaded list, and
 * each match is flagged selected before the adapter receives the list. Tapping a row puts that
 * card into the launching Intent and finishes with result 273, and the caller reads it back under
 * the same key.
 */
package com.brineren.activity.bankrepayment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.adapter.XykListAdatper;
import com.brineren.beans.BankCard;
import com.brineren.db.DatabaseImpl;
import com.brineren.widget.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepaymentOfCardListActivity extends ExActivity implements
		View.OnClickListener {
	private ListView list_zzhk;
	private ImageView img_back;
	private TextView tv_title;
	private XykListAdatper adapter;
	private DatabaseImpl impl;
	/**
	 * The caller's chosen card; null when the screen opens without one.
	 */
	private BankCard isSelectHkInfo;
	private List<BankCard> infos;
	/**
	 * The launching Intent is reused as the result Intent, so the reply also carries its original
	 * extras, with xyk overwritten by the tapped card.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zzhklist);
		impl = new DatabaseImpl(this);
		setupView();
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("xyk")) {
				isSelectHkInfo = (BankCard) bundle.getSerializable("xyk");
			}
		}
		// Runs after the extras are read, because doStuffWithResult needs isSelectHkInfo to flag
		// the match.
		initDate();

	}

	private void initDate() {
		adapter = new XykListAdatper(this);
		list_zzhk.setAdapter(adapter);
		new getListTask(this, R.string.loading, R.string.load_fail, true)
				.execute();
	}

	private void setupView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.cyxyk));
		list_zzhk = (ListView) findViewById(R.id.list_zzhk);
		list_zzhk.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// infos is set when the load finishes, so the position indexes the same list the
				// adapter shows.
				intent.putExtra("xyk", (Serializable) infos.get(position));
				setResult(273, intent);
				finish();
			}
		});
	}

	private class getListTask extends
			LoadingDialog<String, List<BankCard>> {
		public getListTask(Activity abstractActivityGroup, int load,
				int loadFail, boolean flag) {
			super(abstractActivityGroup, load, loadFail, flag);
		}

		@Override
		public List<BankCard> doInBackground(String... params) {
			return impl.getxykList();
		}

		@Override
		public void doStuffWithResult(List<BankCard> result) {
			if (result != null) {
				if (isSelectHkInfo != null) {
					for (int i = 0; i < result.size(); i++) {
						// Ids are compared with ==, and every entry with a matching id is flagged,
						// not just the first.
						if (isSelectHkInfo.getId() == result.get(i).getId()) {
							result.get(i).setSelect(true);
						}
					}
				}
				infos = result;
				// The cast requires getxykList to return an ArrayList.
				adapter.setList((ArrayList<BankCard>) infos);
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
