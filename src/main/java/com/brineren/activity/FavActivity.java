/*
 * Lets the user choose which modules to keep. The full list comes from AnalogData, Init_Column
 * marks the ones already saved in the database as selected, and taps toggle selection. The title
 * button saves the selection and finishes with result 4097. The first eight list positions cannot
 * be toggled, and modules with ids 1 to 8 are never saved.
 */
package com.brineren.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brineren.R;
import com.brineren.adapter.OrderColumnAdapter;
import com.brineren.beans.Module;
import com.brineren.db.AnalogData;
import com.brineren.db.DatabaseImpl;
import com.brineren.widget.LoadingDialog;

import java.util.ArrayList;

public class FavActivity extends ExActivity implements AdapterView.OnItemClickListener{
	private ImageView img_back;
	private TextView tv_title,btnSubmit;
	private ListView lv_fav;
	private DatabaseImpl db;
	private OrderColumnAdapter adapter;
	private ArrayList<Module> modules;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fav);
		setupview();
		initDate();
	}

	private void setupview() {
		tv_title=(TextView)findViewById(R.id.tv_title);
		tv_title.setText("添加频道");
		lv_fav=(ListView)findViewById(R.id.lv_fav);
		lv_fav.setOnItemClickListener(this);
		btnSubmit=(TextView) findViewById(R.id.tv_title2);
		img_back=(ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//根据是否选择状态，把固定功能过滤掉，因为是固定功能，数据库不做保存此部分功能
				ArrayList<Module> mods=new ArrayList<Module>();
				// Keeps only selected modules whose id is outside 1 to 8; a selected module with
				// id 9 is saved, while one with id 3 is dropped.
				for (int i = 0; i < modules.size(); i++) {
					if (modules.get(i).isSelect() && modules.get(i).getId() != 1
							&& modules.get(i).getId() != 2
							&& modules.get(i).getId() != 3
							&& modules.get(i).getId() != 4
							&& modules.get(i).getId() != 5
							&& modules.get(i).getId() != 6
							&& modules.get(i).getId() != 7
							&& modules.get(i).getId() != 8
							) {
						mods.add(modules.get(i));
					}
				}
				db.addModules(mods);
				// Set only after addModules has run, so 4097 comes back once the filtered list has
				// been written.
				setResult(4097);
				finish();
			}
		});
	}
	
	private void initDate(){
		// modules must exist before the adapter and task, since Init_Column and both click
		// handlers index into it.
		modules=AnalogData.getModules();
		db=new DatabaseImpl(this);
		adapter=new OrderColumnAdapter(this);
		lv_fav.setAdapter(adapter);
		//初始化数据库数据
		new Init_Column(this,R.string.loading, R.string.load_fail).execute();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ImageView img_isSelect;
		img_isSelect=(ImageView) view.findViewById(R.id.img_isSelect);
		//固定功能前8项不让选择
		if(position==0||position==1||position==2||position==3||position==4||position==5||position==6||position==7){
		}else{
			// The row position indexes modules directly because the adapter is given this same
			// list.
			Module module=modules.get(position);
			// The Module flag and the row icon are flipped together so the screen matches what the
			// save button will store.
			if(module.isSelect()){
				module.setSelect(false);
				img_isSelect.setImageResource(R.drawable.add_icon_add);
			}else{
				module.setSelect(true);
				img_isSelect.setImageResource(R.drawable.add_icon_ok);
			}
		}
		
		
	}
	
	private class Init_Column extends LoadingDialog<Void, ArrayList<Module>> {
		public Init_Column(Activity context, int loadingMsg, int failMsg) {
			super(context, loadingMsg, failMsg);
		}
		
		@Override
		public ArrayList<Module> doInBackground(Void... params) {
			
			return db.getmodules();
		}

		@Override
		public void doStuffWithResult(ArrayList<Module> result) {
			// Marks each module whose id appears in the saved list; it only ever sets selection,
			// so an empty result leaves the AnalogData flags as they were before the list is
			// shown.
			if(result.size()>0){
				for(int i=0;i<modules.size();i++){
					for(int k=0;k<result.size();k++){
						if(modules.get(i).getId()==result.get(k).getId()){
							modules.get(i).setSelect(true);
							break;
						}
					}
				}
			}
			adapter.setList(modules);
		}
	}
}
