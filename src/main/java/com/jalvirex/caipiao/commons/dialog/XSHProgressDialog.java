package com.jalvirex.caipiao.commons.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

import java.text.NumberFormat;

/**
 * Progress dialog built on XSHAlertDialog. Values set before the views exist are kept in fields
 * and replayed in onCreate.
 */
public class XSHProgressDialog extends XSHAlertDialog {
	private Context context;
	private ProgressBar progressBar;
	private TextView messageView;
	private int progressStyle = ProgressDialog.STYLE_SPINNER;
	private TextView progressNumberView;
	private TextView progressPercentView;
	private String progressNumberFormat;
	private NumberFormat percentFormat;
	private int max;
	private int progress;
	private int secondaryProgress;
	private int progressIncrement;
	private int secondaryIncrement;
	private Drawable progressDrawable;
	private Drawable indeterminateDrawable;
	private CharSequence message;
	private boolean indeterminate;
	private Handler progressHandler;

	public XSHProgressDialog(Context context) {
		super(context);

		this.context = context;

		initFormats();
	}

	private void initFormats() {
		// The digits are minimum widths, not argument indexes. So 42 of 100 shows as "42/100", and
		// 3 of 7 shows as "3/ 7".
		progressNumberFormat = "%1d/%2d";

		percentFormat = NumberFormat.getPercentInstance();
		// No fraction digits, so 3 of 7 (0.4286) shows as 43%.
		percentFormat.setMaximumFractionDigits(0);
	}

	/**
	 * Creates a progress dialog without showing it.
	 * 
	 * @param context
	 *            The parent's Context.
	 * @param title
	 *            The text to display in the title.
	 * @param message
	 *            The text to display in the message.
	 * @param indeterminate
	 *            Whether this dialog will have an indeterminate progress bar or
	 *            not.
	 * @param cancelable
	 *            Whether this dialog is cancelable.
	 * @return An {@link XSHProgressDialog}.
	 */
	public static XSHProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	/**
	 * Creates a progress dialog without showing it.
	 * 
	 * @param context
	 *            The parent's Context.
	 * @param title
	 *            The text to display in the title.
	 * @param message
	 *            The text to display in the message.
	 * @param indeterminate
	 *            Whether this dialog will have an indeterminate progress bar or
	 *            not.
	 * @param cancelable
	 *            Whether this dialog is cancelable.
	 * @param cancelListener
	 *            The
	 *            {@link DialogInterface.OnCancelListener OnCancelListener}.
	 * @return An {@link XSHProgressDialog}.
	 */
	public static XSHProgressDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		// The dialog is only built here. The message and indeterminate flag are cached, because no
		// progress bar exists yet.
		XSHProgressDialog dialog = new XSHProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views and replayed values must be in place before super.onCreate, because that call
		// makes the controller install the custom view.
		LayoutInflater inflater = LayoutInflater.from(context);
		if (progressStyle == ProgressDialog.STYLE_HORIZONTAL) {

			// Recomputes the number and percent text from the bar itself, so it always reflects
			// the bar's current state.
			progressHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					int progress = progressBar.getProgress();
					int max = progressBar.getMax();

					if (progressNumberFormat != null) {
						String format = progressNumberFormat;
						progressNumberView.setText(String.format(format, progress, max));
					} else {
						progressNumberView.setText("");
					}
					if (percentFormat != null) {
						// For example, 30 of 120 gives 0.25, shown as 25%. A max of 0 makes the
						// quotient non-finite.
						double percent = (double) progress / (double) max;
						SpannableString tmp = new SpannableString(percentFormat.format(percent));
						tmp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, tmp.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						progressPercentView.setText(tmp);
					} else {
						progressPercentView.setText("");
					}
				}
			};

			View view = inflater.inflate(R.layout.lf_alert_progress_dialog, null);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			progressNumberView = (TextView) view.findViewById(R.id.progress_number);
			progressPercentView = (TextView) view.findViewById(R.id.progress_percent);

			setCustomView(view);
		} else {
			View view = inflater.inflate(R.layout.lf_progress_dialog, null);
			progressBar = (ProgressBar) view.findViewById(R.id.progress);
			messageView = (TextView) view.findViewById(R.id.message);

			setCustomView(view);
		}

		// Apply values that were set before the views existed
		if (max > 0) {
			setMax(max);
		}
		// Only positive cached values are replayed. A cached zero or negative value is skipped.
		if (progress > 0) {
			setProgress(progress);
		}
		if (secondaryProgress > 0) {
			setSecondaryProgress(secondaryProgress);
		}
		// Increments are replayed after the absolute values, so they add on top of them.
		if (progressIncrement > 0) {
			incrementProgressBy(progressIncrement);
		}
		if (secondaryIncrement > 0) {
			incrementSecondaryProgressBy(secondaryIncrement);
		}
		if (progressDrawable != null) {
			setProgressDrawable(progressDrawable);
		}
		if (indeterminateDrawable != null) {
			setIndeterminateDrawable(indeterminateDrawable);
		}
		if (message != null) {
			setMessage(message);
		}
		// Applied even when false, so the cached flag always reaches the bar.
		setIndeterminate(indeterminate);
		notifyProgressUpdate();

		super.onCreate(savedInstanceState);
	}

	/**
	 * Sets the current progress.
	 * 
	 * @param value
	 *            The current progress.
	 * 
	 * @see android.widget.ProgressBar#setProgress(int)
	 */
	public void setProgress(int value) {
		// While the bar does not exist yet, the value is only cached.
		if (progressBar != null) {
			progressBar.setProgress(value);
			notifyProgressUpdate();
		} else {
			progress = value;
		}
	}

	/**
	 * Sets the secondary progress on the progress bar.
	 * 
	 * @param secondaryProgress
	 *            The secondary progress.
	 * 
	 * @see android.widget.ProgressBar#setSecondaryProgress(int)
	 */
	public void setSecondaryProgress(int secondaryProgress) {
		if (progressBar != null) {
			progressBar.setSecondaryProgress(secondaryProgress);
			notifyProgressUpdate();
		} else {
			this.secondaryProgress = secondaryProgress;
		}
	}

	/**
	 * Sets the maximum allowed progress value.
	 * 
	 * @param max
	 *            The maximum value.
	 * 
	 * @see android.widget.ProgressBar#setMax(int)
	 */
	public void setMax(int max) {
		if (progressBar != null) {
			progressBar.setMax(max);
			notifyProgressUpdate();
		} else {
			this.max = max;
		}
	}

	/**
	 * Increments the current progress value.
	 * 
	 * @param diff
	 *            The amount by which the value should be incremented.
	 * 
	 * @see android.widget.ProgressBar#incrementProgressBy(int)
	 */
	public void incrementProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementProgressBy(diff);
			notifyProgressUpdate();
		} else {
			// Increments made before the bar exists add up. For example, +5 then +3 is later
			// applied as a single +8.
			progressIncrement += diff;
		}
	}

	/**
	 * Increments the current secondary progress value.
	 * 
	 * @param diff
	 *            The amount by which the value should be incremented.
	 * 
	 * @see android.widget.ProgressBar#incrementSecondaryProgressBy(int)
	 */
	public void incrementSecondaryProgressBy(int diff) {
		if (progressBar != null) {
			progressBar.incrementSecondaryProgressBy(diff);
			notifyProgressUpdate();
		} else {
			secondaryIncrement += diff;
		}
	}

	/**
	 * Sets the drawable to be used to display the progress (a progress bar).
	 * 
	 * @param d
	 *            The drawable to assign to the progress bar.
	 * 
	 * @see android.widget.ProgressBar#setProgressDrawable(Drawable)
	 */
	public void setProgressDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setProgressDrawable(d);
		} else {
			progressDrawable = d;
		}
	}

	/**
	 * Sets the drawable to be used to display the indeterminate progress.
	 * 
	 * @param d
	 *            The drawable to assign to the progress bar's indeterminate
	 *            progress.
	 * 
	 * @see android.widget.ProgressBar#setIndeterminateDrawable(Drawable)
	 */
	public void setIndeterminateDrawable(Drawable d) {
		if (progressBar != null) {
			progressBar.setIndeterminateDrawable(d);
		} else {
			indeterminateDrawable = d;
		}
	}

	/**
	 * Sets whether this dialog is an indeterminate progressbar.
	 * 
	 * @param indeterminate
	 *            Whether to use the indeterminate progress indicator.
	 * 
	 * @see android.widget.ProgressBar#setIndeterminate(boolean)
	 */
	public void setIndeterminate(boolean indeterminate) {
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			this.indeterminate = indeterminate;
		}
	}

	@Override
	public void setMessage(CharSequence message) {
		if (progressBar != null) {
			// In horizontal style the message goes to the alert's message area. Otherwise it goes
			// to the spinner layout's own text view.
			if (progressStyle == ProgressDialog.STYLE_HORIZONTAL) {
				super.setMessage(message);
			} else {
				messageView.setText(message);
			}
		} else {
			this.message = message;
		}
	}

	private void notifyProgressUpdate() {
		if (progressStyle == ProgressDialog.STYLE_HORIZONTAL) {
			// Message 0 is queued only if none is pending, so several updates in a row trigger one
			// text refresh. Spinner style has no text to refresh.
			if (progressHandler != null && !progressHandler.hasMessages(0)) {
				progressHandler.sendEmptyMessage(0);
			}
		}
	}
}
