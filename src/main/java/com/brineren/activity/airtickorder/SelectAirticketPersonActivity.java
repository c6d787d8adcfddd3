/*
 * Activity whose only behavior is the base onCreate; it sets no layout of its own.
 */
package com.brineren.activity.airtickorder;

import android.os.Bundle;

import com.brineren.activity.ExActivity;

public class SelectAirticketPersonActivity extends ExActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
