/*
 * Turns a set of tagged ImageViews into a number pad that edits one EditText. Tag "10" appends a
 * dot, "11" deletes the last character, and any other tag is appended as it is. Each edit works on
 * the trimmed text, so " 12 " followed by key "3" becomes "123".
 */
package com.dorrobex.util;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;

public class KeyBoardUtil implements View.OnClickListener {

	private ArrayList<ImageView> iv_list;
	private EditText et;
	private Activity context;

	/**
	 * 初始化键盘
	 * 
	 * @param context
	 * @param iv_list
	 * @param et
	 */
	public KeyBoardUtil(Activity context, ArrayList<ImageView> iv_list,
			EditText et) {
		this.iv_list = iv_list;
		this.et = et;
		this.context = context;

		// A null list leaves no key wired.
		if (this.iv_list != null) {
			for (int i = 0; i < this.iv_list.size(); i++) {
				ImageView item = this.iv_list.get(i);
				item.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		String tag = (String) v.getTag();
		// Views without a tag are ignored.
		if (tag != null) {
			if (tag.equals("10")) {
				writeNum(".");
			} else if (tag.equals("11")) {
				deleteNum();
			} else {
				writeNum(tag);
			}
		}
	}

	private void writeNum(String tag) {
		String et_content = this.et.getText().toString().trim() + "";

		if (et_content.length() > 0) {
			et_content += tag;
			et.setText(et_content);
		} else {
			et.setText(tag);
		}
	}

	private void deleteNum() {
		String et_content = this.et.getText().toString().trim() + "";
		// Deleting on empty text does nothing; "12." becomes "12".
		if (et_content.length() > 0) {

			et_content = et_content.substring(0, et_content.length() - 1);

			et.setText(et_content);

		}
	}

}
