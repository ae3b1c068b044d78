/*
 * Base activity that keeps the screen on, builds its view from createContentView and then calls
 * initViews unless interceptCreate returns true. It keeps the activity registered with
 * ActivityStackManager from onCreate until onDestroy. Toasts and warning prompts are posted
 * through runOnUiThread, and clicks go to the abstract onViewClick. The status bar is left as the
 * theme sets it.
 */
package com.jalvirex.caipiao.ui;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalvirex.caipiao.core.ActivityStackManager;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;

import java.util.Iterator;
import java.util.List;

/**
 * 
 * @类描述：Activity基类
 */

public abstract class AbstractTwoActivity extends APartentActivity implements
		View.OnClickListener
{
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
	public Handler uiHandler = new ActivityMessageHandler2(this);

	/**
	 * Hands the message to ToastRunnable2 on the UI thread, so callers on any thread can use it.
	 */
	public final void showToast(final String message) {
		runOnUiThread(new ToastRunnable2(AbstractTwoActivity.this, message));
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
	 * Posts a PromptDialogRunnable on the UI thread for the warning text.
	 */
	public final void showWarning(final String message) {
		runOnUiThread(new PromptDialogRunnable(AbstractTwoActivity.this,
				message));
	}

	/**
	 * 是否处于前台
	 * 
	 * @return
	 */
	@Override
	public boolean isAppInForeground() {
		// False unless a running process with exactly this package name has IMPORTANCE_FOREGROUND.
		// A null process list or no match also gives false.
		boolean appInForeground = false;
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String pqkName = getApplicationContext().getPackageName();
		// ActivityManager信息
		List<RunningAppProcessInfo> appProcesses = (List<RunningAppProcessInfo>) am
				.getRunningAppProcesses();
		// 程序运行信息
		RunningAppProcessInfo appProcess = null;

		if (appProcesses != null) {
			for (Iterator<RunningAppProcessInfo> iterator = appProcesses
					.iterator(); iterator.hasNext();) {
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
	 * 
	 * @方法描述：
	 * @输入参数：初始化屏幕显示控件
	 */
	public abstract void initViews();

	/**
	 * Keep-screen-on is set before super.onCreate. An intercepted create skips both view hooks. A
	 * null content view still lets initViews run. The stack registration always happens.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置当前Activity，保留显示状态
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		if (!interceptCreate(savedInstanceState)) {

			// 获取子类的内容视图
			View contentView = createContentView();
			if (contentView != null) {
				setContentView(contentView);
			}
			initViews();
		}
		ActivityStackManager.getInstance().addActivity(this);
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

	/**
	 * Subclasses receive clicks only on views that use this activity as their listener.
	 */
	@Override
	public void onClick(View v) {
		onViewClick(v);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * isForeground becomes false only after a stop in which the package's process is not
	 * foreground.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (!isAppInForeground()) {
			isForeground = false;
		}
	}

}
