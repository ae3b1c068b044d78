/*
 * Base activity for envelope screens. onCreate keeps the screen on, then builds the view from
 * createContentView and calls initViews unless interceptCreate returns true, and registers the
 * activity with ActivityStackManager until onDestroy removes it. On KitKat and later it also makes
 * the status bar translucent and tints it with the envelope red color. Toasts and warnings are
 * handed to the UI thread, and clicks are passed to onViewClick.
 */
package com.jalvirex.caipiao.ui;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.core.ActivityStackManager;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.util.StatusBarTintHelper;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * @类描述：Envelope的Activity基类
 */

public abstract class AbstractEnvelopeActivity extends APartentActivity implements
		View.OnClickListener
{

	/**
	 * 
	 * @方法描述：
	 * @输入参数：初始化屏幕显示控件
	 */
	public abstract void initViews();

	protected boolean enableLoading = true;
	/**
	 * 标题栏中的标题内容栏
	 */
	public TextView titleText;
	/**
	 * 是否是前台
	 */
	protected boolean isForeground = true;

	/**
	 * 是否可以取消Loading框
	 */
	public boolean isCancelable = false;

	/**
	 * 是否显示loading框
	 */
	public boolean showLoading = true;

	public XSHAlertDialog messageDialog = null;

	/**
	 * 处理消息的Handler
	 */
	public Handler uiHandler = new EnvelopeHandler(this);

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * are; e.g. with on=false, flags holding that bit plus keep-screen-on end up holding only
	 * keep-screen-on. setAttributes is needed to apply the edited parameters.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatusBar(boolean on) {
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

	/**
	 * Uses runOnUiThread, so it can be called from any thread.
	 */
	public final void showToast(final String message) {
		runOnUiThread(new ToastRunnable(AbstractEnvelopeActivity.this, message));
	}

	/**
	 * 子类可截获创建过程
	 * 
	 * @return true 不创建内容视图; false 继续执行
	 */
	boolean interceptCreate(Bundle savedInstanceState) {
		return false;
	}

	/**
	 * Same UI-thread hand-off as showToast, with the envelope warning runnable.
	 */
	public final void showWarning(final String message) {
		runOnUiThread(new EnvelopeErrorRunnable(AbstractEnvelopeActivity.this, message));
	}

	/**
	 * 是否处于前台
	 * 
	 * @return
	 */
	@Override
	public boolean isAppInForeground() {
		// Returns true only when a process named exactly as this package reports
		// IMPORTANCE_FOREGROUND. No match or a lower importance gives false.
		boolean appInForeground = false;
		ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(
				Context.ACTIVITY_SERVICE);
		String pqkName = getApplicationContext().getPackageName();
		// ActivityManager信息
		List<RunningAppProcessInfo> appProcesses = (List<RunningAppProcessInfo>) am
				.getRunningAppProcesses();
		// 程序运行信息
		RunningAppProcessInfo appProcess = null;

		// getRunningAppProcesses can return null; the loop is then skipped and the result stays
		// false.
		if (appProcesses != null) {
			for (Iterator<RunningAppProcessInfo> iterator = appProcesses.iterator(); iterator
					.hasNext();) {
				appProcess = iterator.next();
				if (appProcess.processName.equals(pqkName)) {
					if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						appInForeground = true;
						break;
					}
				}
			}
		}
		return appInForeground;
	}

	/**
	 * 
	 * @方法描述：处理来自Handler的消息
	 */
	protected void handleMessage(Message msg) {
	}

	/**
	 * 
	 * @方法描述：处理界面中的按钮的点击事件
	 */
	protected abstract void onViewClick(View v);

	/**
	 * 
	 * @方法描述：
	 * @输入参数：由子类来实现视图的创建与返回
	 */
	public abstract View createContentView();

	/**
	 * The keep-screen-on flag is set before super.onCreate. If interceptCreate returns true,
	 * neither createContentView nor initViews runs. A null content view skips only setContentView,
	 * and initViews still runs. Registration with ActivityStackManager happens in every case.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置当前Activity，保留显示状态
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		if (!interceptCreate(savedInstanceState))
		{

			// 获取子类的内容视图
			View contentView = createContentView();
			if (contentView != null)
			{
				setContentView(contentView);
			}
			initViews();
		}
		ActivityStackManager.getInstance().addActivity(this);

		// The tint helper is applied after the translucent flag is set.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatusBar(true);

			StatusBarTintHelper tintManager = new StatusBarTintHelper(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.envelope_red);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackManager.getInstance().removeActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * isForeground is cleared only when this package's process no longer reports foreground
	 * importance, so it stays true if the process is still foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppInForeground()) {
			isForeground = false;
		}
	}

}
