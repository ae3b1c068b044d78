/*
 * Base for the app's network tasks. Before running, it checks connectivity and cancels itself when
 * offline; otherwise it may show a progress dialog. The background step calls the subclass's
 * doRequest and retries once on a parse failure. Completion dismisses the dialog, and each failure
 * is sorted by exception type into a toast, an alert, the session hook or silence. Constructor
 * flags choose which dialogs appear and which loading-view hook runs.
 */
package com.jalvirex.caipiao.task;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.commons.dialog.XSHAlertDialog;
import com.jalvirex.caipiao.commons.dialog.XSHProgressDialog;
import com.jalvirex.caipiao.commons.util.NetworkUtils;
import com.jalvirex.caipiao.core.AppState;
import com.jalvirex.caipiao.core.XSHApplication;
import com.jalvirex.caipiao.net.NetClient;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public abstract class BaseNetTask<Params, Progress, Result> extends
		BaseAsyncTask<Params, Progress, Result> {

	/**
	 * Created only in onPreExecute. onDone dismisses it and sets it back to null, so a second
	 * dismiss is skipped.
	 */
	XSHProgressDialog progressDialog = null;
	XSHAlertDialog networkDialog = null;

	/**
	 * May run twice for one execution when the first call throws a ParseException, so it must
	 * tolerate repeating.
	 */
	protected abstract Result doRequest(Params... params) throws Throwable;

	private Context context;
	private boolean showProgress = true;// 默认显示加载对话框
	private boolean showErrorDialog = true;// 默认显示错误对话框
	private boolean keyCancelable = false;
	/**
	 * Zero selects showLoadingView; any other value is passed to showLoadingViewType, both on
	 * error and when offline.
	 */
	private int reloadType = 0;

	public BaseNetTask(Context context) {
		super();
		this.context = context;
	}

	public BaseNetTask(Context context, boolean showProgress) {
		this(context);
		this.showProgress = showProgress;
	}

	public BaseNetTask(Context context, boolean showProgress, int type) {
		this(context);
		this.showProgress = showProgress;
		this.reloadType = type;
	}

	public BaseNetTask(Context context, boolean showProgress,
			boolean keyCancelable) {
		this(context);
		this.showProgress = showProgress;
		this.keyCancelable = keyCancelable;
	}

	/**
	 * The error flag comes first so this signature does not clash with the (Context, boolean,
	 * boolean) keyCancelable overload.
	 */
	public BaseNetTask(boolean showError, Context context, boolean showProgress) {
		this(context);
		this.showProgress = showProgress;
		this.showErrorDialog = showError;
	}

	@Override
	protected final void onPreExecute() {
		// checkNetwork may cancel the task; returning here keeps a task that will not run from
		// showing a progress dialog.
		checkNetwork();
		if (isCancelled()) {
			return;
		}
		if (context != null && showProgress) {
			progressDialog = XSHProgressDialog.show(context, null, "正在加载，请稍等", false,
					true);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// When keyCancelable is true, every key event is reported as consumed,
					// including back.
					return keyCancelable;
				}
			});
			progressDialog.show();
		}
	}

	/**
	 * 显示报错的对话框
	 */
	protected void showErrorMessage(String msg) {
		if (showErrorDialog) {
			// TextUtils.isEmpty treats null as empty, so a null or blank server message shows no
			// dialog.
			if (!TextUtils.isEmpty(msg)) {
				XSHAlertDialog.Builder builder = new XSHAlertDialog.Builder(context);
				builder.setMessage(msg).setPositiveButton(R.string.ok, null);
				XSHAlertDialog dialog = builder.create();
				dialog.show();
			}
		}
	}

	/**
	 * 显示加载view
	 */
	protected void showLoadingView() {
	}

	protected void showLoadingViewType(int i) {
	}

	@Override
	protected void onError(Throwable e) {
		// The loading-view hook runs before the failure type is examined, for every kind of
		// failure.
		if (this.reloadType != 0) {
			showLoadingViewType(reloadType);
		} else {
			showLoadingView();
		}
		if (e instanceof NetClient.ParseException) {
			Toast.makeText(XSHApplication.instance, "网络连接不稳定",
					Toast.LENGTH_SHORT).show();
		} else if (e instanceof NetClient.ServerException) {
			onSessionExpired();
		} else if (e instanceof SocketTimeoutException
				|| e instanceof ConnectTimeoutException) {
			// 超时不提示
		} else if (e instanceof NetClient.ErrorCodeException) {
			NetClient.ErrorCodeException err = (NetClient.ErrorCodeException) e;
			// Codes other than 401 and 1 fall through and show nothing.
			if (err.errorResp.code == 401) {
				// 401 不弹出错误提示
			} else if (err.errorResp.code == 1) {
				showErrorMessage(err.errorResp.message);
			}
		} else {
			Toast.makeText(XSHApplication.instance, "网络连接不稳定",
					Toast.LENGTH_SHORT).show();
		}
	}

	protected void onSessionExpired() {

	}

	@Override
	protected void onDone(Result result) {
		// The null check makes repeated or dialog-less completions harmless.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected Result runInBackground(Params... params) throws Throwable {
		Result result = null;
		try {
			result = doRequest(params);
		} catch (NetClient.ParseException e) {
			// 解析失败时重试一次
			result = doRequest(params);
			Log.d("XXX", e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	public void checkNetwork() {
		// A null context skips the check entirely and the task runs.
		if (context != null && !NetworkUtils.isNetworkAvailable(context)) {

			if (this.reloadType != 0) {
				showLoadingViewType(reloadType);
			} else {
				showLoadingView();
			}
			// The flag is static and shared, so only one no-network alert is open at a time across
			// tasks; the dismiss listener clears it.
			if (!AppState.networkDialogShowing) {
				networkDialog = new XSHAlertDialog.Builder(context)
						.setMessage("请检查网络是否连接")
						.setNeutralButton(R.string.ok, null).create();
				networkDialog.show();
				networkDialog
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								System.out.println("network dialog dimiss");
								AppState.networkDialogShowing = false;
							}
						});
				AppState.networkDialogShowing = true;
			}
			// Cancelling here is what stops onPreExecute from showing the progress dialog.
			cancel(true);
		}

	}
}
