package com.brineren.widget.date;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brineren.R;

/**
 * A confirm / cancel dialog. A button press records which one it was (gettag: 1 = confirm,
 * 2 = cancel), hands the message to the callback and closes the dialog. The title shows only
 * after setvisiblittitle.
 */
public class MyDialog extends Dialog {

	public interface Dialogcallback {
		void dialogdo(String s);
	}

	private Dialogcallback dialogcallback;
	private int tag;
	private final TextView tvTitle;
	private final TextView tvContent;

	public MyDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_my_dialog);
		tvTitle = (TextView) findViewById(R.id.dialog_title);
		tvContent = (TextView) findViewById(R.id.dialog_content);
		findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				press(1);
			}
		});
		findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				press(2);
			}
		});
	}

	private void press(int which) {
		tag = which;
		if (dialogcallback != null) {
			dialogcallback.dialogdo(tvContent.getText().toString());
		}
		if (isShowing()) {
			dismiss();
		}
	}

	public void setDialogCallback(Dialogcallback dialogcallback) {
		this.dialogcallback = dialogcallback;
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}

	public void settitle(String title) {
		tvTitle.setText(title);
	}

	public void setvisiblittitle() {
		tvTitle.setVisibility(View.VISIBLE);
	}

	/** 1 after the confirm button, 2 after the cancel button, 0 before either. */
	public int gettag() {
		return tag;
	}
}
