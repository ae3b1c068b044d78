/*
 * Drives a phone-and-password login screen. It checks the input locally, sends the credentials
 * with the password passed through DesUtils.encrypt3DES, and on success saves the user session,
 * requests an access token and sends a refresh broadcast to three receivers. Each field has a
 * clear button whose visibility follows text changes, focus and touches, while any touch-down
 * hides both buttons and schedules the keyboard to hide. The screen normally closes once the token
 * response succeeds; back navigation and the return from registration also close it, with a result
 * for the caller.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.listener.ClearButtonFocusListener;
import com.jalvirex.caipiao.commons.log.Logger;
import com.jalvirex.caipiao.commons.util.NetworkUtils;
import com.jalvirex.caipiao.commons.util.CommonUtils;
import com.jalvirex.caipiao.commons.util.DesUtils;
import com.jalvirex.caipiao.commons.view.ClearVisibilityWatcher;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.UserSession;
import com.jalvirex.caipiao.entity.UserInfo;
import com.jalvirex.caipiao.task.LoginTask;
import com.jalvirex.caipiao.task.AccessTokenTask;
import com.jalvirex.caipiao.push.Pushservice;
import com.jalvirex.caipiao.request.LoginRequest;
import com.jalvirex.caipiao.response.LoginResponse;
import com.jalvirex.caipiao.response.TokenResponse;

import java.util.ArrayList;

/**
 * (登录请求:输入手机手机号码 密码,需要验证)
 * LoginActivity
 */
public class LoginActivity extends BasicActivity {
    /**
     * Holds whatever intent the last onActivityResult delivered; continueAfterRegister reads its
     * willgotoactivity extra.
     */
    private Intent pendingIntent;
    private RelativeLayout loginLayout;
    private EditText phoneInput, passwordInput;
    private TextView phoneClearView, passwordClearView;// 清空输入框按钮
    private Button loginButton;
    /**
     * validateInput writes this on every failing path, and login then shows it.
     */
    private String errorMessage;
    private Drawable backgroundDrawable;
    private final int REQUEST_CODE_REGISTER = 1000; // requestCode注册
    /**
     * Read from the caller's willgotoactivity extra, 0 when absent; the value 16 makes a
     * successful login reload tab 4 instead of setting a result.
     */
    private int targetAction = 0;

    @SuppressLint("NewApi")
    @Override
    public void setupViews(Bundle savedInstanceState) {
        if (getIntent() != null) {
            targetAction = getIntent().getIntExtra(
                    "willgotoactivity", 0);
        }
        setTitleRes(R.string.user_login);
        setRightText("\u786e\u5b9a");
        setRightTextColor(getResources().getColor(R.color.color_ff9933));//确定文字设为橘黄色
        backgroundDrawable = getResources().getDrawable(R.drawable.login_bg);
        // loginLayout is assigned in createContentView, so that method must already have run when
        // this line uses it.
        loginLayout.setBackground(backgroundDrawable);//设置登录框背景
    }

    @Override
    public View createContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.login, null,
                false);
        loginLayout = (RelativeLayout) view
                .findViewById(R.id.login_relativelayout);
        phoneInput = (EditText) view.findViewById(R.id.login_edittext_phone);
        passwordInput = (EditText) view
                .findViewById(R.id.login_edittext_password);
        phoneInput.setOnTouchListener(touchListener);
        passwordInput.setOnTouchListener(touchListener);
        phoneClearView = (TextView) view
                .findViewById(R.id.login_textview_phone_clear);
        passwordClearView = (TextView) view
                .findViewById(R.id.login_textview_password_clear);
        loginButton = (Button) view.findViewById(R.id.login_btn);
        phoneClearView.setOnClickListener(this);
        passwordClearView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        view.findViewById(R.id.login_textview_register).setOnClickListener(
                this);
//两个输入框焦点改变监听
        phoneInput
                .setOnFocusChangeListener(new ClearButtonFocusListener(
                        phoneInput, phoneClearView));
        passwordInput
                .setOnFocusChangeListener(new ClearButtonFocusListener(
                        passwordInput, passwordClearView));
//两个输入框可视化改变监听
        phoneInput.addTextChangedListener(new ClearVisibilityWatcher(
                phoneInput, phoneClearView));
        passwordInput.addTextChangedListener(new ClearVisibilityWatcher(
                passwordInput, passwordClearView));
        view.findViewById(R.id.login_textview_forget_password)
                .setOnClickListener(this);
        return view;
    }

    /**
     * On finger-up over a field, this shows that field's clear view only when its trimmed text is
     * non-empty and hides the other field's clear view, undoing the hide that dispatchTouchEvent
     * applied on the matching touch-down.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (v == phoneInput) {
                    passwordClearView.setVisibility(View.GONE);// 密码按钮隐藏
                    String content = phoneInput.getText().toString().trim();
                    Logger.log("LoginActivity--onTouchListener--" + content);
                    if (!TextUtils.isEmpty(content)) {
                        phoneClearView.setVisibility(View.VISIBLE);
                    } else {
                        phoneClearView.setVisibility(View.GONE);
                    }
                } else if (v == passwordInput) {
                    phoneClearView.setVisibility(View.GONE);// 手机号按钮隐藏
                    String content = passwordInput.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        passwordClearView.setVisibility(View.VISIBLE);
                    } else {
                        passwordClearView.setVisibility(View.GONE);
                    }
                }
            }
            // Returning false leaves the touch unconsumed, so the EditText still takes focus and
            // places the cursor.
            return false;
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK with the starting intent, which carries the isrefersh extra only
        // if onLoginSuccess already put it there.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    @Override
    protected void onBackClick(View v) {
        setResult(RESULT_OK, getIntent());
        finish();
    }
//Activity 按钮点击事件监听
    @Override
    protected void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.login_textview_phone_clear:// 清空手机号
                phoneInput.setText("");
                break;
            case R.id.login_textview_password_clear:// 清空密码
                passwordInput.setText("");
                break;
            case R.id.login_btn:// 确定登录
                login();//提交服务器，带验证
                break;
            case R.id.login_textview_register:// 注册为新用户
                // Copies the incoming intent, extras included, so the willgotoactivity value
                // travels on to registration.
                Intent intentRegister = new Intent(getIntent());
                intentRegister.setClass(LoginActivity.this,
                        RegisterActivity.class);
                startActivityForResult(intentRegister, REQUEST_CODE_REGISTER);//直接到注册页面
                break;
            case R.id.login_textview_forget_password:// 找回密码
                Intent webViewIntent = new Intent(this,
                        BasicWebviewActivity.class);
                webViewIntent.putExtra("loadurl",
                        "http://app.example/v1.0/user/forget_password");
                webViewIntent.putExtra("titlecontent",
                        getStringById(R.string.login_find_password));
                startActivity(webViewIntent);
                break;
        }
    }

    private void continueAfterRegister() {
        // Example: a returned value of 18 reopens the returned intent as MyLotteryActivity, 17
        // only sets RESULT_OK on this screen's intent, and any other value just closes the screen.
        int willgoto = pendingIntent.getIntExtra(
                "willgotoactivity", 0);
        final Intent resultIntent = pendingIntent;
        switch (willgoto) {
            case 17:
                setResult(RESULT_OK, getIntent());// 请求用
                break;
            case 18:
                resultIntent.setClass(LoginActivity.this,
                        MyLotteryActivity.class);
                startActivity(resultIntent);
                break;
            default:
                break;
        }
        // Every branch closes this screen.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Children see the event first, so a tap on a field or clear view is delivered before the
        // hiding below.
        boolean flag = super.dispatchTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // INVISIBLE keeps the clear views' layout space, unlike the GONE used in the touch
            // listener.
            passwordClearView.setVisibility(View.INVISIBLE);
            phoneClearView.setVisibility(View.INVISIBLE);
            CommonUtils
                    .hideKeyboardDelayed(this, phoneInput, messageHandler);
        }
        return flag;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stored before the request code is checked, so any result replaces pendingIntent.
        pendingIntent = data;
        if (REQUEST_CODE_REGISTER == requestCode
                && RESULT_OK == resultCode) {
            continueAfterRegister();
        }
    }

    // -----网络请求--
    private void login() {
        String phoneNumber = phoneInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // On false, validateInput has already set errorMessage and moved focus to the field at
        // fault.
        boolean valid = validateInput(phoneNumber, password);
        if (valid) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                requestLogin(phoneNumber, password);
            } else {
                showPrompt(getStringById(R.string.not_net_connect_err));
            }
        } else {
            showPrompt(errorMessage);
        }
    }

    private void requestLogin(String phoneNumber, String password) {
        LoginTask loginTask = new LoginTask(this) {
            @Override
            protected void onSuccess(LoginResponse response) {
                // Success needs code 0 and at least one user, and only the first user is kept; any
                // nonzero code shows the server's message instead.
                if (response.code == 0) {
                    ArrayList<UserInfo> userList = response.data;
                    if (userList != null && userList.size() >= 1) {
                        onLoginSuccess(userList.get(0));// 保存session
                        fetchAccessToken();//刷新登陆token
                        //发送登陆成功广播
                        Intent loginIntent = new Intent("com.jalvirex.caipiao.RECEIVER");
                        loginIntent.putExtra("isrefresh",true);
                        sendBroadcast(loginIntent);

                        Intent loginIntent2 = new Intent("com.jalvirex.caipiao.BaskRECEIVER");
                        loginIntent2.putExtra("isrefresh",true);
                        sendBroadcast(loginIntent2);

                        // This broadcast uses the key isRefresh with a capital R, unlike the other
                        // two, so its receiver must read that exact key.
                        Intent loginIntent3 = new Intent("com.jalvirex.caipiao.ROOMLISTBROADCAST");
                        loginIntent3.putExtra("isRefresh",true);
                        sendBroadcast(loginIntent3);
                    } else {
                        // 解析数据异常
                        showPrompt(getStringById(R.string.parse_json_err));
                    }
                } else {
                    showPrompt(response.message);
                }
            }
        };
        // The task runs with both trimmed values, and the password goes through encrypt3DES before
        // it is placed in the request.
        loginTask.execute(new LoginRequest(phoneNumber, DesUtils
                .encrypt3DES(password)));
    }

    private void onLoginSuccess(UserInfo userInfo) {
        Logger.log("login success : uid = " + userInfo.uid + " name : "
                + userInfo.nick_name + " flag : " + targetAction);
        UserSession.saveUserInfo(userInfo);// 保存用户信息
        UserSession.saveSession();
        // A target of 16 reloads tab 4 only when a MainFragmentActivity instance exists, and sets
        // no result; any other target puts isrefersh true on the caller's intent and sets
        // RESULT_OK.
        if (targetAction == 16) {
            MainFragmentActivity factory = MainFragmentActivity.getInstance();
            if (factory != null)
                MainFragmentActivity.getInstance().reloadTab(4);
        } else {
            Intent intent = getIntent();
            intent.putExtra("isrefersh", true);
            setResult(RESULT_OK, intent);
        }
    }

    private void fetchAccessToken() {
        // A successful login closes the screen only here, after a token response with code 0; with
        // any other code the screen stays open although the session is already saved.
        new AccessTokenTask(this) {
            @Override
            protected void onSuccess(TokenResponse response) {
                if (response.code == 0)//请求成功
                {
                    // The token is taken from the first element of data.
                    UserSession.setToken(response.data.get(0).access_token);// 保存access token
                    Pushservice.stopAndRestartPushService(LoginActivity.this);//更新推送
                    AppState.reset();
                    finish();
                }
            }
        }.execute(new LoginRequest[0]);
    }

    // 登录验证逻辑
    private boolean validateInput(String nameStr, String passwordStr) {
        // Checks run in the order phone empty, phone format, password empty, password length 6 to
        // 16, password rule, and stop at the first failure. Example: a valid phone with the
        // password abc fails the length check, so focus goes to the password field and
        // errorMessage becomes error_info_password_third.
        boolean result = false;
        if (!TextUtils.isEmpty(nameStr)) {
            if (CommonUtils.isPhoneNumber(nameStr)) {
                if (!TextUtils.isEmpty(passwordStr)) {
                    if (CommonUtils.isLengthInRange(passwordStr, 6, 16)) {
                        if (CommonUtils.isValidPassword(passwordStr)) {
                            result = true;
                        } else {
                            passwordInput.requestFocus();
                            errorMessage = getStringById(R.string.error_info_password_rule);
                        }
                    } else {
                        passwordInput.requestFocus();
                        errorMessage = getStringById(R.string.error_info_password_third);
                    }
                } else {
                    passwordInput.requestFocus();
                    errorMessage = getStringById(R.string.error_info_password_first);
                }
            } else {
                phoneInput.requestFocus();
                errorMessage = getStringById(R.string.register_error_info_phonenum_error);
            }
        } else {
            phoneInput.requestFocus();
            errorMessage = getStringById(R.string.register_error_info_phonenum_null);
        }
        return result;
    }

    private String getStringById(int id) {
        return getString(id);
    }

    @Override
    protected void onDestroy() {
        // Clearing the callback stops the background drawable from referring back to the layout
        // after the activity is destroyed.
        backgroundDrawable.setCallback(null);
        super.onDestroy();
    }
}
