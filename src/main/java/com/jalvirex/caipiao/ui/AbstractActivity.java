/*
 * Template base for screens: onCreate first offers handleCustomCreate, and only if that returns
 * false builds the view with createContentView and then calls setupViews, after which the status
 * bar tint is chosen from titleType. It also offers helpers that post to the UI thread to show or
 * hide a loading dialog, toasts and a prompt dialog, each kept in a field and reused. Clicks are
 * routed to onButtonClick and Handler messages to onMessage, so subclasses can react to work
 * finished on other threads. isAppForeground is narrowed to the process-importance check, and
 * onStop records in wasForeground when the app has left the foreground.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.dialog.XSHProgressDialog;
import com.jalvirex.caipiao.commons.util.StatusBarTintHelper;

import java.util.List;

@SuppressLint("HandlerLeak") public abstract class AbstractActivity extends APartentActivity implements View.OnClickListener {

	public abstract void setupViews(Bundle savedInstanceState);

	protected abstract void onButtonClick(View clickedView);

	public abstract View createContentView();


	public TextView titleView;
	public XSHProgressDialog loadingDialog;
	private Toast toast;
	/**
	 * Becomes false in onStop once the app has left the foreground; nothing in this class sets it
	 * back to true.
	 */
	protected boolean wasForeground = true;
	public boolean stateFlag = false;
	public boolean enabled = true;
	public XSHAlertDialog promptDialog = null;
	/** The web pages' network error dialog (CustomWebViewClient), built once and reused. */
	public XSHAlertDialog errorDialog = null;
	/**
	 * Created with the activity, so on the main thread; messages sent from background work are
	 * handled there and passed to onMessage.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AbstractActivity.this.onMessage(msg);
		}
	};

	protected void onMessage(Message msg) {
	}
	protected boolean initialized = true;
	/**
	 * 0 gives a status bar tinted with color_title_bg; any other value gives a transparent tint
	 * plus translucent status and navigation bars. It is read after setupViews, so a subclass can
	 * still change it there.
	 */
	protected int titleType = 0;

	/**
	 * Returning true skips both createContentView and setupViews, leaving the subclass to set its
	 * own content.
	 */
	boolean handleCustomCreate(Bundle savedInstanceState) {
		return false;
	}

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {

		// Keep-screen-on is set before super.onCreate, so it applies to every screen from the
		// start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		if (!handleCustomCreate(savedInstanceState)) {
			// A null content view is allowed; setupViews still runs.
			View contentView = createContentView();
			if (contentView != null) {
				setContentView(contentView);
			}
			setupViews(savedInstanceState);
		}
		System.out.println("----tType--------" + titleType);
		if (titleType == 0) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				//透明状体栏
				setTranslucentStatus(true);
				// 创建状态栏的管理实例
				StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
				// 激活状态栏设置
				tintHelper.setStatusBarTintEnabled(true);
				// 设置一个颜色给系统栏
				tintHelper.setStatusBarTintResource(R.color.color_title_bg);

			}
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				//透明状体栏
				setTranslucentStatus(true);
				// 创建状态栏的管理实例
				StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
				// 激活状态栏设置
				tintHelper.setStatusBarTintEnabled(true);
				// 设置一个颜色给系统栏
				tintHelper.setStatusBarTintResource(R.color.transparent);

				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			}
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a showing loading dialog from outliving the activity window.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		onButtonClick(v);
	}

	public void showDefaultLoading() {
		showLoading(R.string.progressdlgtitle, R.string.nowisloading);
	}

	public final void showLoading(int titleRes, int messageRes) {
		this.showLoadingDialog(getString(titleRes), getString(messageRes));
	}

	/**
	 * Runs on the UI thread and does nothing once finishing; if the dialog is already showing the
	 * new message is not applied, otherwise the existing dialog is reused with the new message or
	 * a new one is created.
	 */
	public final void showLoadingDialog(final String title, final String message) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (loadingDialog == null || !loadingDialog.isShowing()) {
					if (loadingDialog != null) {
						loadingDialog.setMessage(message);
						loadingDialog.show();
					} else {
						loadingDialog = XSHProgressDialog.show(AbstractActivity.this, null, message, false, true);
						loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

							@Override
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								return false;
							}
						});
						loadingDialog.show();
					}
				}
			}
		});
	}

	/**
	 * Skipped while finishing; onDestroy then dismisses a showing dialog instead.
	 */
	public void dismissLoading() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	public final void showToast(int messageRes) {
		this.showToastText(getString(messageRes));
	}

	public final void showToastText(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AbstractActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * One Toast is kept and reused, so repeated calls replace the text of the same toast rather
	 * than queueing new ones; gravity and offsets are applied on every call.
	 */
	public final void showToastAtPosition(final String message, final int gravity, final int xOffset, final int yOffset) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (toast == null) {
					toast = Toast.makeText(AbstractActivity.this, message, Toast.LENGTH_LONG);
				} else {
					toast.setText(message);
				}
				toast.setGravity(gravity, xOffset, yOffset);
				toast.show();
			}
		});
	}

	public final void showPromptRes(int messageRes) {
		showPrompt(getString(messageRes));
	}

	/**
	 * A null or empty message is replaced by the parse_json_err string; while the prompt is
	 * already showing, a new message is dropped.
	 */
	public final void showPrompt(final String message) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				if (promptDialog == null || !promptDialog.isShowing()) {
					if (promptDialog != null) {
						promptDialog.setMessage(message == null || "".equals(message) ? getString(R.string.parse_json_err) : message);
						promptDialog.show();
					} else {
						promptDialog = new XSHAlertDialog.Builder(AbstractActivity.this).setTitle2(R.string.prompt)
							.setMessage(message == null || "".equals(message) ? getString(R.string.parse_json_err) : message)
							.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
					}
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * super.onStop runs first, so the background handling in APartentActivity happens before
	 * wasForeground is updated.
	 */
	@Override
	protected void onStop() {

		super.onStop();
		if (!isAppForeground()) {
			wasForeground = false;
		}
	}

	/**
	 * Replaces the parent's version with the process-importance check only, on every API level;
	 * APartentActivity.onStop calls this override for all subclasses. A null process list counts
	 * as not foreground.
	 */
	@Override
	public boolean isAppForeground() {
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
