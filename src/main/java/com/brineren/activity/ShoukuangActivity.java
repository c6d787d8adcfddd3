/*
 * A keypad screen that builds an amount string in an EditText by appending digits and a decimal
 * point. Each of the eleven buttons has its own listener that rereads the trimmed field text into
 * money and writes it back with one character added. The field therefore holds the current value,
 * and money only mirrors its last read. Characters are appended exactly as tapped, so the value is
 * never reformatted on this screen.
 */
package com.brineren.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.brineren.R;

public class ShoukuangActivity extends ExActivity{
	/**
	 * Eleven keypad buttons: the digits 0 to 9 and the decimal point.
	 */
	private Button num7,num8,num9,num0,num1,num2,num3,num4,num5,num6,point;
	private EditText result;
	private String money="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws once content has
		// been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shoukuang);
		stupview();
	}
	private void stupview() {
		num7=(Button) findViewById(R.id.num7);
		num8=(Button) findViewById(R.id.num8);
		num9=(Button) findViewById(R.id.num9);
		num0=(Button) findViewById(R.id.num0);
		num1=(Button) findViewById(R.id.num1);
		num2=(Button) findViewById(R.id.num2);
		num3=(Button) findViewById(R.id.num3);
		num4=(Button) findViewById(R.id.num4);
		num5=(Button) findViewById(R.id.num5);
		num6=(Button) findViewById(R.id.num6);
		point=(Button) findViewById(R.id.point);
		result=(EditText) findViewById(R.id.result);
		// Seeds money from whatever text the layout puts in the field.
		money=result.getText().toString().trim();
		num1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Rereading the field on each tap, instead of reusing money, keeps text typed
				// directly into the EditText; a field holding " 12" is trimmed to "12" and then
				// becomes "121".
				money=result.getText().toString().trim();
				result.setText(money+"1");
			}
		});
		num2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				money=result.getText().toString().trim();
				result.setText(money+"2");
			}
		});
		num3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				money=result.getText().toString().trim();
				result.setText(money+"3");
			}
		});
		num4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				money=result.getText().toString().trim();
				result.setText(money+"4");
			}
		});
		num5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				money=result.getText().toString().trim();
				result.setText(money+"5");
			}
		});
		num6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				money=result.getText().toString().trim();
				result.setText(money+"6");
			}
		});
		num7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				money=result.getText().toString().trim();
				result.setText(money+"7");
			}
		});
		num8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				money=result.getText().toString().trim();
				result.setText(money+"8");
			}
		});
		num9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				money=result.getText().toString().trim();
				result.setText(money+"9");
			}
		});

		num0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				money=result.getText().toString().trim();
				result.setText(money+"0");
			}
		});
		point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The point is appended like any digit, so "3" becomes "3." and a second tap gives
				// "3..".
				money=result.getText().toString().trim();
				result.setText(money+".");
			}
		});
	}

}
