/*
 * Wraps AsyncTask so subclasses implement runInBackground and get results through onSuccess,
 * onError and onDone, since the AsyncTask callbacks are final. A Throwable thrown in the
 * background is stored in error and checked by onPostExecute, and onDone runs after either outcome
 * and on cancellation.
 */
package com.jalvirex.caipiao.task;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.concurrent.Executor;

public abstract class BaseAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {
	private static Handler handler = new Handler();
	public static final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;

	private Throwable error = null;

	Params[] params = null;

	/**
	 * true runs on the shared thread-pool executor and passes the params field; false calls
	 * execute() with no arguments, which uses AsyncTask's default serial executor.
	 */
	public void executeTask(boolean paralell) {
		if (paralell) {
			executeOnExecutor(executor, params);
		} else {
			super.execute();
		}
	}

	@Override
	protected final Result doInBackground(Params... params) {
		Result result = null;
		error = null;
		try {
			if (!isCancelled()) {
				result = runInBackground(params);
			}
		} catch (Throwable e) {
			error = e;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected final void onCancelled() {
		onDone(null);
	}

	@Override
	protected final void onCancelled(Result result) {
		onDone(result);
	}

	@Override
	protected final void onPostExecute(Result result) {
		if (null != error) {
			onError(error);
			onDone(null);
		} else {
			onSuccess(result);
			onDone(result);
		}
	}

	protected void onSuccess(Result result) {
	}

	protected void onError(Throwable error) {
	}

	protected void onDone(Result result) {
	}

	protected abstract Result runInBackground(Params... params) throws Throwable;

}
