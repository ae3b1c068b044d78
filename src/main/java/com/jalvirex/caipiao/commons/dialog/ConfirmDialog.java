package com.jalvirex.caipiao.commons.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.jalvirex.caipiao.R;
import com.jalvirex.caipiao.response.DeteleOrderResponse;
import com.jalvirex.caipiao.task.DeleteOrdersTask;

/**
 * Asks before clearing the user's orders, then clears them on the server and tells the listener,
 * which reloads its lists. type is the kind of orders to clear: 1 lottery orders, 2 chase
 * orders; 0 (or 3) all of them.
 */
public class ConfirmDialog {

	public interface ConfirmListener {
		/** Called once the orders are cleared, with the kind that was cleared. */
		void onOrdersCleared(String type);
	}

	private final Context context;
	private final String type;
	private final ConfirmListener listener;

	public ConfirmDialog(Context context, int type, ConfirmListener listener) {
		this.context = context;
		this.type = type == 0 ? "3" : String.valueOf(type);
		this.listener = listener;
	}

	public void show() {
		new XSHAlertDialog.Builder(context).setTitle2(R.string.prompt).setMessage("确定清空订单吗？")
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteOrders();
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	private void deleteOrders() {
		new DeleteOrdersTask(context, true, type) {
			@Override
			protected void onSuccess(DeteleOrderResponse response) {
				if (response == null) {
					return;
				}
				if (response.code == 0) {
					listener.onOrdersCleared(type);
				} else {
					showErrorMessage(response.message);
				}
			}
		}.execute();
	}
}
