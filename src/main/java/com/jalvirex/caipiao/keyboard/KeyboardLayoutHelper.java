/*
 * Built in a fixed order: with() creates the helper, the bind calls fill its fields, and build()
 * installs the listeners. Every bind must come before build. The listeners use faceLayout,
 * content, editText, callback, faceCheckBox, moreLayout and sendButton with no null checks. The
 * face panel and keyboard are kept apart by hiding one before showing the other.
 */
package com.jalvirex.caipiao.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * 聊天输入区：在软键盘、表情面板和“更多”面板之间切换。
 * 点表情按钮收起键盘并显示表情面板（“更多”面板由页面自己在勾选变化时收起），再点则收起表情面板、弹出键盘；
 * 点输入框收起两个面板并弹出键盘，键盘弹出后回调 KeyboardCallback。
 */
public class KeyboardLayoutHelper {

    /** 等键盘弹出、内容区重新布局后再回调 */
    private static final long KEYBOARD_DELAY_MILLIS = 200;

    public interface KeyboardCallback {
        void onKeyboardShown();
    }

    private final Activity activity;
    private final InputMethodManager inputManager;
    private View faceLayout;
    private View content;
    private EditText editText;
    private KeyboardCallback callback;
    private CheckBox faceCheckBox;
    private View moreLayout;
    private View sendButton;

    /**
     * Reached only through with().
     */
    private KeyboardLayoutHelper(Activity activity) {
        this.activity = activity;
        this.inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static KeyboardLayoutHelper with(Activity activity) {
        return new KeyboardLayoutHelper(activity);
    }

    public KeyboardLayoutHelper bindFaceLayout(View faceLayout) {
        this.faceLayout = faceLayout;
        return this;
    }

    public KeyboardLayoutHelper bindContent(View content) {
        this.content = content;
        return this;
    }

    public KeyboardLayoutHelper bindEditText(EditText editText, KeyboardCallback callback) {
        this.editText = editText;
        this.callback = callback;
        return this;
    }

    public KeyboardLayoutHelper bindFaceCheckBox(CheckBox faceCheckBox) {
        this.faceCheckBox = faceCheckBox;
        return this;
    }

    /** sendButton 是“更多”按钮，面板收起时清掉它展开时的动画 */
    public KeyboardLayoutHelper bindMoreLayout(View moreLayout, View sendButton) {
        this.moreLayout = moreLayout;
        this.sendButton = sendButton;
        return this;
    }

    public KeyboardLayoutHelper build() {
        // ADJUST_RESIZE shrinks the window above the keyboard instead of covering the input;
        // STATE_HIDDEN keeps the keyboard closed when the screen opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on the finger lifting, so one tap triggers one switch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    faceCheckBox.setChecked(false);
                    faceLayout.setVisibility(View.GONE);
                    // The animation is cleared only when the panel was open, because only then was
                    // it started.
                    if (moreLayout.getVisibility() == View.VISIBLE) {
                        moreLayout.setVisibility(View.GONE);
                        sendButton.clearAnimation();
                    }
                    showKeyboard();
                }
                // Returns false so the EditText still gets the touch for focus and cursor
                // placement.
                return false;
            }
        });
        // A click listener, so the activity's own OnCheckedChangeListener on the box stays
        faceCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CompoundButton toggles before its click listener runs, so isChecked is already
                // the new state.
                if (faceCheckBox.isChecked()) {
                    // The keyboard is hidden before the panel is shown, so the two never overlap.
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    faceLayout.setVisibility(View.VISIBLE);
                } else {
                    faceLayout.setVisibility(View.GONE);
                    showKeyboard();
                }
            }
        });
        return this;
    }

    private void showKeyboard() {
        // Focus comes first because showSoftInput acts only on a focused view.
        editText.requestFocus();
        inputManager.showSoftInput(editText, 0);
        // Posting through content runs the callback on the main thread after the delay.
        content.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onKeyboardShown();
            }
        }, KEYBOARD_DELAY_MILLIS);
    }
}
