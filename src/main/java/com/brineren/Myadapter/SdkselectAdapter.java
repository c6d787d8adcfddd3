package com.brineren.Myadapter;

import android.app.Activity;

import com.brineren.R;

/**
 * The card reader choice list of DevChiceActivity; its check marks are the mipmap add_icon_no /
 * add_icon_ok pictures.
 */
public class SdkselectAdapter extends com.brineren.adapter.SdkselectAdapter {

	public SdkselectAdapter(Activity context) {
		super(context);
		uncheckedRes = R.mipmap.add_icon_no;
	}
}
