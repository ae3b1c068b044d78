/*
 * Hides the clear button once the input's trimmed text is empty; nothing here makes it visible
 * again.
 */
package com.jalvirex.caipiao.commons.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class ClearVisibilityWatcher implements TextWatcher {

    private EditText input;

    private TextView clearButton;

    public ClearVisibilityWatcher(EditText input, TextView clearButton) {
        this.input = input;
        this.clearButton = clearButton;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Either view may be null, and then every change is ignored. The check reads the input
        // itself rather than the CharSequence passed in, so text of only spaces also counts as
        // empty.
        if (input != null && clearButton != null) {
            String q = input.getText().toString().trim();
            if (q == null || "".equals(q)) {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

}
