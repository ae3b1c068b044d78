/*
 * Hides the attached TextView each time the attached EditText's trimmed text becomes empty. It
 * never makes the TextView visible again. It reads the EditText directly rather than the callback
 * arguments, and the other two callbacks do nothing.
 */
package com.jalvirex.caipiao.commons.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class EmptyTextWatcher implements TextWatcher {

	private EditText editText = null;
	private TextView textView = null;

	public EmptyTextWatcher(EditText editText, TextView textView) {
		this.editText = editText;
		this.textView = textView;
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
		String content = null;
		if (editText != null && textView != null) {
			content = editText.getText().toString().trim();
			// Only the empty case acts; typing text back in leaves the visibility as it is.
			if (content == null || "".equals(content)) {
				textView.setVisibility(View.GONE);
			}
		}
	}
}
