package com.brineren.utils;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import com.brineren.R;
import com.brineren.activity.ExActivity;
import com.brineren.widget.MyKeyboardView;

/**
 * On-screen number pad for the card PIN (the phone's own keyboard stays hidden). Digits go into
 * the target field (at most 6), 删除 takes one back, and 确定 sends message 256 to the host
 * activity's iHandler, where the screen checks and submits the PIN.
 */
public class KeyboardUtil {

	/** Sent to the host's iHandler on the confirm key. */
	public static final int MSG_CONFIRM = 256;
	private static final int PIN_LENGTH = 6;

	private final Activity act;
	private final EditText ed;
	private final MyKeyboardView keyboardView;
	private final MyAnimationLansition slide;

	public KeyboardUtil(Activity act, Context ctx, EditText edit, MyKeyboardView keyboardView) {
		this.act = act;
		this.ed = edit;
		this.keyboardView = keyboardView;
		this.slide = new MyAnimationLansition(keyboardView, true);
		Keyboard keyboard = new Keyboard(ctx, R.xml.utils_pin_keyboard);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		if (ed != null) {
			try {
				ed.setShowSoftInputOnFocus(false);
			} catch (RuntimeException e) {
				LogUtils.e("KeyboardUtil " + e);
			}
		}
	}

	private final KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (ed == null) {
				return;
			}
			Editable editable = ed.getText();
			int start = ed.getSelectionStart();
			if (start < 0 || start > editable.length()) {
				start = editable.length();
			}
			if (primaryCode == Keyboard.KEYCODE_DONE) {
				confirm();
			} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
				if (editable.length() > 0 && start > 0) {
					editable.delete(start - 1, start);
				}
			} else if (primaryCode >= '0' && primaryCode <= '9') {
				if (editable.length() < PIN_LENGTH) {
					editable.insert(start, Character.toString((char) primaryCode));
				}
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	private void confirm() {
		Handler handler = (act instanceof ExActivity) ? ((ExActivity) act).iHandler : null;
		if (handler != null) {
			handler.sendEmptyMessage(MSG_CONFIRM);
		} else {
			// a host without the back-channel submits with its own button: just put the pad away
			hideKeyboard();
		}
	}

	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		if (visibility == View.VISIBLE) {
			keyboardView.setVisibility(View.GONE);
		}
	}

	/** The "输入密码" tap: slides the pad in when it is hidden, out when it shows. */
	public void KeyBoard() {
		if (keyboardView.getVisibility() == View.VISIBLE) {
			keyboardView.startAnimation(AnimUtil.uptodown(act, slide));
		} else {
			showKeyboard();
			keyboardView.startAnimation(AnimUtil.downtoup(act, slide));
		}
	}
}
