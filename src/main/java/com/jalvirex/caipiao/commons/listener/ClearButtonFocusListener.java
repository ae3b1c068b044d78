/*
 * Shows or hides an input box's clear button, and it does so only when focus moves. This listener
 * reacts to nothing else.
 */
package com.jalvirex.caipiao.commons.listener;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框得到焦点且有内容时显示清空按钮，失去焦点时隐藏
 */
public class ClearButtonFocusListener implements View.OnFocusChangeListener {

    private final EditText input;

    private final TextView clearButton;

    public ClearButtonFocusListener(EditText input, TextView clearButton) {
        this.input = input;
        this.clearButton = clearButton;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Text that holds only spaces counts as empty, so the button stays hidden for it.
        boolean hasText = input.getText().toString().trim().length() > 0;
        clearButton.setVisibility(hasFocus && hasText ? View.VISIBLE : View.GONE);
    }
}
