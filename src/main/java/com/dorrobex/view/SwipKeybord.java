/*
 * A LinearLayout that inflates the activation_ok layout into itself and gives callers its
 * btnSubmit view through getTextViewOk.
 */
package com.dorrobex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineren.R;

public class SwipKeybord extends LinearLayout {

	private TextView tv_ok;

	private EditText et;

	public SwipKeybord(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	public SwipKeybord(Context context) {
		super(context);
		initView();

	}

	/**
	 * Both constructors call this, so getTextViewOk returns the inflated view whether the view is
	 * built in code or from XML.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.activation_ok, this);
		tv_ok = (TextView) findViewById(R.id.btnSubmit);
	}

	public void setEditText(EditText et) {
		this.et = et;
	}

	public TextView getTextViewOk() {
		return tv_ok;
	}

}
