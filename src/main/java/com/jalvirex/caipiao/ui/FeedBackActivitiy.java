/*
 * Counts the feedback text with countLength after each edit, trims it back to the limit at the
 * cursor and shows the units that remain. The right button sends the text through FeedbackTask.
 */
package com.jalvirex.caipiao.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.request.FeedBackRequest;
import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.task.FeedbackTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Feedback form limited to 200 counted units (see countLength). The right title button submits it.
 */
public class FeedBackActivitiy extends BasicActivity{

	private EditText feedbackInput;
	private TextView inputCount;

	private TextWatcher textWatcher = new TextWatcher() {

		private int selectionStart;
		private int selectionEnd;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = feedbackInput.getSelectionStart();
			selectionEnd = feedbackInput.getSelectionEnd();
			// The watcher detaches itself while deleting, because each delete would otherwise call
			// afterTextChanged again inside this loop.
			feedbackInput.removeTextChangedListener(textWatcher);

			while (countLength(s.toString()) > 200L) { // 当输入字符个数超过限制的大小时，进行截断操作
				// Each pass removes the character just before the cursor and moves the cursor
				// left. For example, 200 Chinese characters plus one more typed at the end count
				// 201, so one deletion brings the count back to 200.
				s.delete(--selectionStart, selectionEnd--);
			}
			feedbackInput.setSelection(selectionStart);
			feedbackInput.addTextChangedListener(textWatcher);
			updateCounter();

		}
	};

	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.more_feedback);
		setRightText("确定");
		setRightTextColor(getResources().getColor(R.color.color_ff9933));
	}

	@Override
	protected void onButtonClick(View v) {

	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public View createContentView() {
		LayoutInflater inflater = LayoutInflater.from(this);
		View body = inflater.inflate(R.layout.feedback, null);
		feedbackInput = (EditText) body.findViewById(R.id.inputyourfeedback);
		feedbackInput.addTextChangedListener(textWatcher);
		inputCount = (TextView) body.findViewById(R.id.inputcount);
		inputCount.setText(getString(R.string.feedbackrule, 200L));
		return body;
	}

	@Override
	protected void onRightClick(View view) {
		System.out.println("FeedBack..........onClick");
		if (!TextUtils.isEmpty(feedbackInput.getText().toString())) {
			new FeedbackTask(this) {
				@Override
				protected void onSuccess(BasicResponse result) {
					// Only code 0 shows the success toast and closes the screen; other codes leave
					// the text in place for another try.
					if (result.code == 0) {
						showToast(R.string.submitsuccess);
						finish();
					}

				}
			}.execute(new FeedBackRequest(feedbackInput.getText().toString()));
		} else {
			showToast(R.string.saysth);
		}
	}

	// 计算字数: 每个非 ASCII 字符算一个, 每两个 ASCII 字符算一个(向上取整)
	public int countLength(String txt) {
		int eng = 0;
		int chi = 0;
		// The class covers code points above U+00FF, so Latin-1 characters such as é count as half
		// units, like ASCII.
		Pattern p = Pattern.compile("[^\\x00-\\xff]");
		Matcher m = p.matcher(txt);

		while (m.find()) {
			chi++;
		}

		int temp = txt.length() - chi;
		// Example "ab中c": chi is 1 and temp is 3, which is rounded up to 4, so the result is 1 +
		// 4/2 = 3.
		if (temp % 2 != 0) { // 是否是奇数
			eng = temp + 1;
		} else {
			eng = temp;
		}
		return chi + eng / 2;
	}

	private void updateCounter() {
		// Shows 200 minus the counted units, for example 37 after 163 units.
		inputCount.setText(getString(R.string.feedbackrule, 200L - inputLength()));
	}

	private long inputLength() {
		return countLength(feedbackInput.getText().toString());
	}
}
