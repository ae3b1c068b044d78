/*
 * Runs a two-step phone registration screen. In step one, the phone number and agreement checkbox
 * are checked, then SendCodeTask requests an SMS code. On success, firstStep is cleared, the
 * second layout is shown, and message 0 is posted, which starts a five-minute resend countdown in
 * onMessage. In step two, nickname, password and code are validated, and RegisterTask sends them
 * with the password encrypted. On success the first returned user is saved to UserSession and the
 * screen finishes with RESULT_OK. Validators write errorMessage, and callers read it afterwards to
 * show the toast.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.listener.ClearButtonFocusListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.commons.util.NetworkUtils;
import com.jalvirex.caipiao.commons.view.ClearVisibilityWatcher;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.request.AuthCodeRequest;
import com.jalvirex.caipiao.request.RegisterRequest;
import com.jalvirex.caipiao.response.BasicResponse;
import com.jalvirex.caipiao.response.RegisterResponse;
import com.jalvirex.caipiao.task.RegisterTask;
import com.jalvirex.caipiao.task.SendCodeTask;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class RegisterActivity extends BasicActivity {
	private TextView	tipText;

	/**
	 * Upper bound, in GB18030 bytes, checked by byteLengthFilter.
	 */
	private final int	maxByteLength	= 12;
	InputFilter			byteLengthFilter;
	private LinearLayout			rootLayout;
	private Drawable	background;

	/**
	 * Only one of the two step layouts is visible at a time; firstStep decides which one is
	 * expected.
	 */
	private RelativeLayout firstStepLayout;
	private RelativeLayout	secondStepLayout;

	/**
	 * Holds the message for the most recent validation failure. validatePhone and validateInputs
	 * set it before returning false, and the caller then shows it in a toast.
	 */
	private String	errorMessage;
	private TextView	phoneClearButton;

	private EditText										smsCodeEdit;
	/**
	 * Also serves as the resend button. Its clickable state is turned off while a request or the
	 * countdown is running, and turned back on when the request fails or the countdown ends.
	 */
	private TextView											sendSmsButton	= null;
	/**
	 * Kept in a field so a new countdown can cancel the old one, and so onDestroy can stop it
	 * before views are gone.
	 */
	CountDownTimer countDownTimer;
	private TextView										usernameClearButton;
	private TextView										passwordClearButton;
	private TextView												agreementText;
	private Button											submitButton;
	private EditText										phoneEdit;
	private EditText										usernameEdit;
	private EditText										passwordEdit;
	/**
	 * Starts true and is then mirrored from the agreement checkbox by bindAgreementCheckBox;
	 * requestAuthCode refuses to proceed while it is false.
	 */
	private boolean agreementChecked = true;
	/**
	 * True while the phone step is shown. It decides whether the submit button requests a code or
	 * registers, and whether back leaves the screen or asks for confirmation.
	 */
	private boolean firstStep = true;

	public RegisterActivity() {
		
		// Limits the input to 12 bytes in GB18030 encoding
		byteLengthFilter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				try {
					// The whole of dest is counted, including any span being replaced, and an
					// over-limit insertion is dropped entirely rather than trimmed. For example,
					// 10 bytes already present plus 3 typed ASCII bytes gives 13, which is over
					// 12, so nothing is inserted.
					if (dest.toString().getBytes("GB18030").length + source.toString().getBytes("GB18030").length > maxByteLength) {
						source = "";
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					// If the encoding is unavailable, every insertion is rejected.
					source = "";
				}
				return source;
			}
		};
	}
	@Override
	protected void onButtonClick(View v) {
		// Opens the agreement page in a web view; the extras carry the page address and the title
		// text.
		if (v == agreementText) {
			Intent intent = new Intent(this, BasicWebviewActivity.class);
			intent.putExtra("loadurl", "http://app.example/v1.0/help/help?type=agreement");
			intent.putExtra("titlecontent", "服务条款");
			startActivity(intent);
		}else{
			// Any other click first hides all clear buttons and the keyboard, so a field's clear
			// button disappears once something else is pressed.
			hideClearButtons();
		}
		if (v == usernameClearButton) {
			usernameEdit.setText("");
		} else if (v == passwordClearButton) {
			passwordEdit.setText("");
		} else if (v == phoneClearButton) {
			phoneEdit.setText("");
		} else if (v == submitButton) {
			// The same button does the work of both steps, chosen by firstStep.
			if (firstStep) {
				requestAuthCode();
			} else {
				submitRegister();
			}
			CommonUtils.hideKeyboard(this, phoneEdit);
		} else if (v == sendSmsButton) {
			// Disabled at once so repeated taps cannot send several code requests. sendAuthCode or
			// the countdown turns it back on.
			sendSmsButton.setClickable(false);
			sendAuthCode(phoneEdit.getText().toString().trim());
			smsCodeEdit.requestFocus();
			CommonUtils.hideKeyboard(this, phoneEdit);
		} 
	}

	@Override
	protected void onBackClick(View mCreateContentView) {
		if (firstStep) {
			finish();
		}else{
			 // The positive button is labelled cancel and does nothing. The negative button,
			 // labelled ok, returns to step one without clearing the entered fields.
			 new XSHAlertDialog.Builder(this).setTitle2(R.string.prompt).setMessage(getString(R.string.regist_back))
			 .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			 }
			 }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 firstStep = true;
				 // Mirrors the step-one state set by requestAuthCode, where the right title action
				 // is off.
				 setRightEnabled(false);
				 submitButton.setText(getStringById(R.string.login_next));
				 firstStepLayout.setVisibility(View.VISIBLE);
				 secondStepLayout.setVisibility(View.GONE);
			 }
			 }).show();
		}
	}

	@Override
	public void onBackPressed() {
		if (firstStep) {
			finish();
		}else{
			 // Same confirmation as onBackClick, so the hardware back key and the title back
			 // button behave alike.
			 new XSHAlertDialog.Builder(this).setTitle2(R.string.prompt).setMessage(getString(R.string.regist_back))
			 .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
			 }
			 }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
			 @Override
			 public void onClick(DialogInterface dialog, int which) {
				 firstStep = true;
				 setRightEnabled(false);
				 submitButton.setText(getStringById(R.string.login_next));
				 firstStepLayout.setVisibility(View.VISIBLE);
				 secondStepLayout.setVisibility(View.GONE);
			 }
			 }).show();
		}
	}
	
	private void hideClearButtons() {
		usernameClearButton.setVisibility(View.GONE);
		passwordClearButton.setVisibility(View.GONE);
		phoneClearButton.setVisibility(View.GONE);
		CommonUtils.hideKeyboard(this, phoneEdit);
	}

	@Override
	public View createContentView() {
		// Inflates the layout and binds views. This must run before setupViews, which reads
		// firstStepLayout, secondStepLayout, submitButton and rootLayout.
		View mCreateContentView = LayoutInflater.from(this).inflate(R.layout.register, null, false);
		rootLayout = (LinearLayout) mCreateContentView.findViewById(R.id.layout_register);
		firstStepLayout 		= (RelativeLayout) mCreateContentView.findViewById(R.id.layout_register_first);
		secondStepLayout 		= (RelativeLayout) mCreateContentView.findViewById(R.id.layout_register_second);

		phoneEdit = (EditText) mCreateContentView.findViewById(R.id.layout_register_first_phonenum);
		usernameEdit = (EditText) mCreateContentView.findViewById(R.id.layout_register_second_username);
		passwordEdit = (EditText) mCreateContentView.findViewById(R.id.layout_register_second_password);
		smsCodeEdit = (EditText) mCreateContentView.findViewById(R.id.et_sms);
		submitButton = (Button) mCreateContentView.findViewById(R.id.btn);

		// Touch listeners pick which clear button shows on finger-up. Focus listeners and text
		// watchers keep each button in step with its field's focus and contents.
		phoneEdit.setOnTouchListener(clearTouchListener);
		usernameEdit.setOnTouchListener(clearTouchListener);
		passwordEdit.setOnTouchListener(clearTouchListener);
		usernameClearButton = (TextView) mCreateContentView.findViewById(R.id.layout_register_second_username_clear);
		phoneClearButton = (TextView) mCreateContentView.findViewById(R.id.layout_register_first_phonenum_clear);
		passwordClearButton = (TextView) mCreateContentView.findViewById(R.id.layout_register_second_password_clear);
		sendSmsButton = (TextView) mCreateContentView.findViewById(R.id.send_sms);
		agreementText = (TextView) mCreateContentView.findViewById(R.id.rb_text);
		tipText = (TextView) mCreateContentView.findViewById(R.id.register_tip);
		CheckBox	bindAgreementCheckBox = (CheckBox) mCreateContentView.findViewById(R.id.rb_button);
		bindAgreementCheckBox(bindAgreementCheckBox);

		agreementText.setOnClickListener(this);
		sendSmsButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		phoneEdit.setOnFocusChangeListener(new ClearButtonFocusListener(phoneEdit, phoneClearButton));
		usernameEdit.setOnFocusChangeListener(new ClearButtonFocusListener(usernameEdit, usernameClearButton));
		passwordEdit.setOnFocusChangeListener(new ClearButtonFocusListener(passwordEdit, passwordClearButton));
		phoneEdit.addTextChangedListener(new ClearVisibilityWatcher(phoneEdit, phoneClearButton));
		usernameEdit.addTextChangedListener(new ClearVisibilityWatcher(usernameEdit, usernameClearButton));
		passwordEdit.addTextChangedListener(new ClearVisibilityWatcher(passwordEdit, passwordClearButton));
		return mCreateContentView;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setupViews(Bundle savedInstanceState) {
		setTitleRes(R.string.register_username);
		setRightText("确定");
		setRightTextColor(getResources().getColor(R.color.color_ff9933));
		firstStepLayout.setVisibility(View.VISIBLE);
		secondStepLayout.setVisibility(View.GONE);
		submitButton.setText(getStringById(R.string.login_next));
		// Kept in a field so onDestroy can detach the drawable's callback.
		background = getResources().getDrawable(R.drawable.login_bg);
		rootLayout.setBackground(background);
	}

	@Override
	protected void onMessage(Message msg) {
		super.onMessage(msg);
		switch (msg.what) {
		// Message 0 is posted by sendAuthCode after the server accepts a code request, both on the
		// first request and on each resend.
		case 0:
			submitButton.setText(getStringById(R.string.login_ok));
			// Cancels any running countdown so a resend does not leave two timers updating the
			// same button.
			if (countDownTimer != null) {
				countDownTimer.cancel();
			}
			// Counts 5 * 60 * 1000 = 300000 ms in 1000 ms ticks. On the first tick near 299000 ms
			// left, the label shows 299 seconds. When the countdown finishes, the button becomes
			// clickable again for a resend.
			countDownTimer = new CountDownTimer(5 * 60 * 1000, 1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					sendSmsButton.setTextColor(getResources().getColor(R.color.color_bababa));
					sendSmsButton.setClickable(false);
					sendSmsButton.setText(getString(R.string.register_time, millisUntilFinished / 1000));
				}

				@Override
				public void onFinish() {
					sendSmsButton.setTextColor(getResources().getColor(R.color.color_ff9933));
					sendSmsButton.setClickable(true);
					sendSmsButton.setText(getString(R.string.register_resend_auth_code));
				}
			}.start();
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The event is dispatched to child views first. On ACTION_DOWN this then hides every clear
		// button and the keyboard. The ACTION_UP that follows reaches clearTouchListener, which
		// shows the button of the touched field again.
		boolean dispatchTouchEvent = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			usernameClearButton.setVisibility(View.GONE);
			passwordClearButton.setVisibility(View.GONE);
			phoneClearButton.setVisibility(View.GONE);
			CommonUtils.hideKeyboard(this, phoneEdit);
		}
		return dispatchTouchEvent;
	}

	// ///////////////////第一步/////////////////////////////
	private void requestAuthCode() {
		String phone = phoneEdit.getText().toString().trim();
		// The agreement check comes before phone validation, so an unchecked box is reported even
		// when the phone number is also invalid.
		if (!agreementChecked) {
			showToastAtPosition(getStringById(R.string.error_help), Gravity.CENTER, 0, 0);
		} else {
			if (!validatePhone(phone)) {
				showToastAtPosition(errorMessage, Gravity.CENTER, 0, 0);
			} else {
				// Turns off the right title action while the code request runs. sendAuthCode turns
				// it back on in both the success and failure branches.
				setRightEnabled(false);
				sendAuthCode(phoneEdit.getText().toString().trim());
			}
		}
	}

	private void sendAuthCode(String phone) {
		// Without a network, no task starts and the send button is made clickable again, so the
		// user can retry.
		if (NetworkUtils.isNetworkAvailable(this)) {
			AuthCodeRequest request = new AuthCodeRequest();
			request.phone = phone;
			new SendCodeTask(this) {
				@Override
				protected void onSuccess(BasicResponse result) {
					// A code of 0 means the server accepted the request. Any other code keeps step
					// one, re-enables the controls, hides the tip and shows the server message.
					if (result.code == 0) {
						firstStep = false;
						setRightEnabled(true);
						firstStepLayout.setVisibility(View.GONE);
						secondStepLayout.setVisibility(View.VISIBLE);
						setRightTextRes(R.string.register_second_ok);
						showToastAtPosition(result.message, Gravity.CENTER, 0, 0);
						// Starts the resend countdown through the activity's message handler,
						// handled in onMessage case 0.
						messageHandler.sendEmptyMessage(0);
					} else {
						setRightEnabled(true);
						sendSmsButton.setClickable(true);
						tipText.setVisibility(View.GONE);
						showToastAtPosition(result.message, Gravity.CENTER, 0, 0);
					}
				}

				@Override
				protected void showLoadingView() {
					sendSmsButton.setClickable(true);
				}

				@Override
				protected void showErrorMessage(String errorMessage) {
					showToastAtPosition(errorMessage, Gravity.CENTER, 0, 0);
				}
			}.execute(new AuthCodeRequest[] { request });
		} else {
			sendSmsButton.setClickable(true);
			showPromptRes(R.string.not_net_connect_err);
		}
	}

	private boolean validatePhone(String phone) {
		boolean result = false;
		// An empty or all-space number fails first with its own message. Any other value must pass
		// CommonUtils.isPhoneNumber.
		if (TextUtils.isEmpty(phone)) {
			errorMessage = getStringById(R.string.register_error_info_phonenum_null);
		} else if (!CommonUtils.isPhoneNumber(phone)) {
			errorMessage = getStringById(R.string.register_error_info_phonenum_error);
		} else {
			result = true;
		}
		return result;
	}

	// ///////////////////第2步/////////////////////////////

	private void submitRegister() {
		String phone = phoneEdit.getText().toString().trim();
		String name = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		// All four values are trimmed. A password with leading or trailing spaces is therefore
		// sent without them.
		String verifyCode = smsCodeEdit.getText().toString().trim();
		// Only on success is the network checked. On failure validateInputs has already moved
		// focus to the bad field and set errorMessage.
		if (validateInputs(phone, name, password, verifyCode)) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				register(phone, name, password, verifyCode);
			} else {
				showPrompt(getStringById(R.string.not_net_connect_err));
			}
		} else {
			showToastAtPosition(errorMessage, Gravity.CENTER, 0, 0);
		}
	}

	private boolean validateInputs(String phone, String name, String password, String verifyCode) {
		boolean result = false;
		// Checks run in a fixed order: phone, nickname present, nickname length 4 to 12, nickname
		// format, password present, password length 6 to 16, password rule, code present. Only the
		// first failure sets focus and errorMessage. If the phone is invalid, validatePhone has
		// already set the message and no field gets focus.
		if (validatePhone(phone)) {
			if (!TextUtils.isEmpty(name)) {
				if (!CommonUtils.isLengthInRange(name, 4, 12)) {
					usernameEdit.requestFocus();
					errorMessage = "昵称2-6个汉字或4-12个字母";
				} else if (!CommonUtils.isValidNameOrEmail(name)) {
					usernameEdit.requestFocus();
					errorMessage = "昵称格式不正确";
				} else if (!TextUtils.isEmpty(password)) {
					if (!CommonUtils.isLengthInRange(password, 6, 16)) {
						passwordEdit.requestFocus();
						errorMessage = getStringById(R.string.error_info_password_third);
					} else if (!CommonUtils.isValidPassword(password)) {
						passwordEdit.requestFocus();
						errorMessage = getStringById(R.string.error_info_password_rule);
					} else if (TextUtils.isEmpty(verifyCode)) {
						smsCodeEdit.requestFocus();
						errorMessage = getStringById(R.string.verification_null);
					} else {
						result = true;
					}
				} else {
					passwordEdit.requestFocus();
					errorMessage = getStringById(R.string.error_info_password_first);
				}
			} else {
				usernameEdit.requestFocus();
				errorMessage = "昵称不能为空";
			}
		}
		return result;
	}

	public void register(String phone, String name, String password, String verifyCode) {
		RegisterRequest request = new RegisterRequest();
		request.phone = phone;
		request.nick_name = name;
		// Only the password is encrypted before sending; phone, nickname and code go as entered.
		request.password = DesUtils.encrypt3DES(password);
		request.code = verifyCode;
		new RegisterTask(this) {
			@Override
			protected void onSuccess(RegisterResponse result) {
				switch (result.code) {
				case 0:
					ArrayList<UserInfo> list = result.data;
					// A success code with no user data only logs and leaves the screen open. With
					// data, the first user is saved and the caller gets RESULT_OK together with
					// the intent that started this screen.
					if (list != null && list.size() > 0) {
						onLoginSuccess(list.get(0));
						setResult(RESULT_OK,getIntent());
						finish();
					} else {
						Logger.info(getStringById(R.string.log_register_success_message));
					}
					break;
				default:
					showToastAtPosition(result.message, Gravity.CENTER, 0, 0);
					break;
				}
			}

			@Override
			protected void showErrorMessage(String errorMessage) {
				showToastAtPosition(errorMessage, Gravity.CENTER, 0, 0);
			}
		}.execute(new RegisterRequest[] { request });
	}

	private void onLoginSuccess(UserInfo user) {
		Logger.log("login success : uid = " + user.uid + " name : " + user.nick_name);
		// The user info is saved before the session, in that order.
		UserSession.saveUserInfo(user);
		UserSession.saveSession();
	}

	// Shows the clear button of the touched input only
	private View.OnTouchListener	clearTouchListener	= new View.OnTouchListener() {
														@SuppressLint("ClickableViewAccessibility")
														@Override
														public boolean onTouch(View v, MotionEvent event) {
															if (event.getAction() == MotionEvent.ACTION_UP) {
																if (v == usernameEdit) {
																	phoneClearButton.setVisibility(View.GONE);
																	passwordClearButton.setVisibility(View.GONE);
																	// Trimmed text is tested, so a field holding only
																	// spaces shows no clear button.
																	if (!TextUtils.isEmpty(usernameEdit.getText().toString().trim())) {
																		usernameClearButton.setVisibility(View.VISIBLE);
																	} else {
																		usernameClearButton.setVisibility(View.GONE);
																	}
																} else if (v == phoneEdit) {
																	usernameClearButton.setVisibility(View.GONE);
																	passwordClearButton.setVisibility(View.GONE);
																	if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
																		phoneClearButton.setVisibility(View.VISIBLE);
																	} else {
																		phoneClearButton.setVisibility(View.GONE);
																	}
																} else if (v == passwordEdit) {
																	usernameClearButton.setVisibility(View.GONE);
																	phoneClearButton.setVisibility(View.GONE);
																	if (!TextUtils.isEmpty(passwordEdit.getText().toString().trim())) {
																		passwordClearButton.setVisibility(View.VISIBLE);
																	} else {
																		passwordClearButton.setVisibility(View.GONE);
																	}
																}
															}
															return false;
														}
													};

	/**
	 * Copies the checkbox state into agreementChecked on every change; the initial value of true
	 * stands until the first change.
	 */
	public void bindAgreementCheckBox(CheckBox cb) {
		cb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (buttonView.isChecked()) {
					agreementChecked = true;
				} else {
					agreementChecked = false;
				}
			}
		});
	}
	
	private String getStringById(int id) {
		return getString(id);
	}
	@Override
	protected void onDestroy() {
		// Stops the countdown so onTick and onFinish cannot touch the send button after the
		// activity is destroyed.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		// Detaches the background drawable's callback from its view before the activity is
		// released.
		background.setCallback(null);
		super.onDestroy();
	}
}
