/*
 * Shows the fragment_2 layout as a plain activity with no other logic.
 */
package com.brineren.activity;

import android.app.Activity;
import android.os.Bundle;

import com.brineren.R;

public class IAccActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_2);	
	}
	
	
	

}
