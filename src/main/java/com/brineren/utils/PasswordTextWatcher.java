package com.brineren.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a password field to letters and digits: spaces, Chinese and other characters are taken
 * out as they are typed.
 */
public class PasswordTextWatcher implements TextWatcher {

	private final EditText editText;

	public PasswordTextWatcher(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		String clean = text.replaceAll("[^0-9A-Za-z]", "");
		if (!clean.equals(text)) {
			int sel = editText.getSelectionEnd() - (text.length() - clean.length());
			editText.removeTextChangedListener(this);
			s.replace(0, s.length(), clean);
			editText.addTextChangedListener(this);
			editText.setSelection(Math.max(0, Math.min(sel, clean.length())));
		}
	}
}
