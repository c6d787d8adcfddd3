/*
 * Shows a modal dialog with two radio options, tagged A and B, and reports the chosen tag to
 * TopUpActivity.GetFl when OK is tapped. The choice travels through SharedPreferences "kalai"
 * under the key "info": each radio click writes its tag, and the OK handler reads it back with "A"
 * as the default. Because the value is stored, a choice made in an earlier dialog is used again if
 * the user taps OK without picking.
 */
package com.dorrobex.util;

import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorrobex.activity.topup.TopUpActivity;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

public class DialogUtil {

	public static int SCREEN_WIDTH = 540;

	/** Rb单选框 */
	public static void createFlChoiceDialog(final TopUpActivity ac, Handler hanlder,
			String A, String B) {
		final Dialog dialog = new Dialog(ac, UZResourcesIDFinder.getResStyleID("my_dialog"));
		
		View.OnClickListener RB_Listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				if (tag != null && tag.length() > 0) {
					ac.getSharedPreferences("kalai", 0)
					.edit().putString("info", tag).commit();
				}
			}
		};
		View v = ac.getLayoutInflater().inflate(UZResourcesIDFinder.getResLayoutID("layout_fl"), null);
		TextView tv_ok = (TextView) v.findViewById(UZResourcesIDFinder.getResIdID("tv_ok"));
		tv_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String choice = ac.getSharedPreferences("kalai", 0).getString("info", "A");
				ac.GetFl(choice);
			}
		});
		RadioButton rb1 = (RadioButton) v.findViewById(UZResourcesIDFinder.getResIdID("rad_one"));
		// A null or empty label leaves the text the layout gives the button; the tag is set either
		// way.
		if (A != null && A.length() > 0) {
			rb1.setText(A);
		
		} 
		rb1.setTag("A");
		rb1.setOnClickListener(RB_Listener);
		
		RadioButton rb2 = (RadioButton) v.findViewById(UZResourcesIDFinder.getResIdID("rad_two"));
		if (B != null && B.length() > 0) {
			rb2.setText(B);
		} 
		rb2.setTag("B");
		rb2.setOnClickListener(RB_Listener);
		
		// Back presses and outside taps don't close the dialog; the OK handler dismisses it.
		dialog.setCancelable(false);

		dialog.setContentView(v);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// The width is 450 pixels unless SCREEN_WIDTH exceeds 700, in which case it is 700; with
		// the default of 540 it is 450.
		lp.width = 450;
		if (SCREEN_WIDTH > 700) {
			lp.width = 700;
		}
		dialogWindow.setAttributes(lp);
		dialog.show();
	}

 
}
