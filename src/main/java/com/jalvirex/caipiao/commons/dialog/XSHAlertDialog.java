/*
 * Provides an alert dialog whose content and key handling are delegated to an XSHDialogController,
 * which the constructor creates with the dialog's window. Setters on the dialog forward to the
 * controller, and onCreate has the controller install the content. A nested Builder instead
 * gathers settings in the controller's AlertParams and applies them all at create time. Key
 * presses are offered to the controller first and reach the default Dialog handling only when it
 * declines them.
 */
package com.jalvirex.caipiao.commons.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalvirex.caipiao.R;

public class XSHAlertDialog extends Dialog implements DialogInterface {

	private XSHDialogController controller;

	public XSHAlertDialog(Context context) {
		this(context, R.style.LFDialogTheme);
	}

	protected XSHAlertDialog(Context context, int theme) {
		super(context, theme);
		// The controller is built here, before onCreate, so setTitle, setMessage and setCustomView
		// can be called on a dialog that has not been shown yet.
		controller = new XSHDialogController(context, this, getWindow());
	}

	@Override
	public void setTitle(CharSequence title) {
		// Both the framework window title and the controller's title are set.
		super.setTitle(title);
		controller.setTitle(title);
	}

	public void setMessage(CharSequence message) {
		controller.setMessage(message);
	}

	public void setCustomView(View view) {
		controller.setViewWithoutPadding(view);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller.installContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (controller.onKeyDown(keyCode, event))
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (controller.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}

	public static class Builder {
		/**
		 * Every Builder setter only writes into this object; nothing touches a dialog until
		 * create.
		 */
		private final XSHDialogController.AlertParams params;

		public Builder(Context context) {
			params = new XSHDialogController.AlertParams(context);
		}

		public Builder setTitle2(int titleId) {
			params.title = params.context.getText(titleId);
			return this;
		}

		public Builder setTitle3(CharSequence title) {
			params.title = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			params.message = params.context.getText(messageId);
			return this;
		}

		public Builder setMessage(CharSequence message) {
			params.message = message;
			return this;
		}

		public Builder setPositiveButton(int textId, final DialogInterface.OnClickListener listener) {
			params.positiveButtonText = params.context.getText(textId);
			params.positiveButtonListener = listener;
			return this;
		}

		public Builder setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
			params.positiveButtonText = text;
			params.positiveButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
			params.negativeButtonText = params.context.getText(textId);
			params.negativeButtonListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
			params.negativeButtonText = text;
			params.negativeButtonListener = listener;
			return this;
		}

		public Builder setNeutralButton(int textId, final DialogInterface.OnClickListener listener) {
			params.neutralButtonText = params.context.getText(textId);
			params.neutralButtonListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			params.cancelable = cancelable;
			return this;
		}

		public Builder setView(View view) {
			params.view = view;
			// setView marks spacing as unspecified, while setViewWithPadding marks it specified
			// with the four given insets, so the controller can tell the two cases apart.
			params.viewSpacingSpecified = false;
			return this;
		}

		public Builder setViewWithPadding(View view, int left, int top, int right, int bottom) {
			params.view = view;
			params.viewSpacingSpecified = true;
			params.viewSpacingLeft = left;
			params.viewSpacingTop = top;
			params.viewSpacingRight = right;
			params.viewSpacingBottom = bottom;
			return this;
		}

		public Builder setInverseBackgroundForced(boolean useInverseBackground) {
			params.forceInverseBackground = useInverseBackground;
			return this;
		}

		public XSHAlertDialog create() {
			// The dialog always gets LFDialogTheme through the one-argument constructor. The
			// collected params are applied to its controller before any cancel or key settings.
			final XSHAlertDialog dialog = new XSHAlertDialog(params.context);
			params.apply(dialog.controller);
			dialog.setCancelable(params.cancelable);
			// Touch-outside cancel is switched on only for a cancelable dialog.
			if (params.cancelable)
				dialog.setCanceledOnTouchOutside(true);
			// The cancel listener is set even when null, while the key listener is set only when
			// one is present.
			dialog.setOnCancelListener(params.onCancelListener);
			if (params.onKeyListener != null)
				dialog.setOnKeyListener(params.onKeyListener);
			return dialog;
		}

		public XSHAlertDialog show() {
			// show builds through create, so both entry points yield the same configured dialog.
			final XSHAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}

}
