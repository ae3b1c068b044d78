/*
 * Shows a dialog with a microphone icon, a volume image and a text line, and switches it between
 * the recording, cancel, too-short and countdown looks. show() must be called first: it builds the
 * dialog on demand and looks up the three views. Every other method does nothing unless the dialog
 * is currently showing. dismiss() drops the dialog, so the next show() inflates a fresh one.
 */
package com.jalvirex.caipiao.audio;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

public class AudioDialogManager {

	private Context context;

	private Dialog dialog;

	private ImageView iconView;
	private ImageView voiceView;
	private TextView textView;

	public AudioDialogManager(Context context) {
		// Holds the caller's context, which the dialog window needs.
		this.context = context;
	}

	public void show() {
		if (dialog == null) {
			// Touching outside the dialog does not close it, so only dismiss() ends it while the
			// user is still holding the button.
			dialog = new Dialog(context, R.style.Theme_audioDialog);
			dialog.setCanceledOnTouchOutside(false);
			View view = LayoutInflater.from(context).inflate(
					R.layout.dialog_manager, null);
			dialog.setContentView(view);
		}

		// The views are looked up on every show because dismiss() discards the dialog, and a newly
		// built dialog has new views.
		iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
		voiceView = (ImageView) dialog.findViewById(R.id.dialog_voice);
		textView = (TextView) dialog.findViewById(R.id.recorder_dialogtext);
		
		iconView.setImageResource(R.drawable.mic);
		textView.setText(R.string.shouzhishanghua);

		dialog.show();
	}

	public void showRecording() {
		if (dialog != null && dialog.isShowing()) {

			iconView.setVisibility(View.VISIBLE);
			voiceView.setVisibility(View.VISIBLE);
			textView.setVisibility(View.VISIBLE);

			iconView.setImageResource(R.drawable.mic);
			textView.setText(R.string.shouzhishanghua);
		}
	}

	public void showCancel() {
		if (dialog != null && dialog.isShowing()) {
			
			iconView.setVisibility(View.VISIBLE);
			voiceView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);

			iconView.setImageResource(R.drawable.mic_2);
			textView.setText(R.string.want_to_cancle);
		}
	}

	public void showTooShort() {
		if (dialog != null && dialog.isShowing()) {
			
			iconView.setVisibility(View.VISIBLE);
			voiceView.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);

			iconView.setImageResource(R.drawable.mic_1);
			textView.setText(R.string.tooshort);
		}
	}
	
	public void updateCountdown(int seconds){
		if (dialog != null && dialog.isShowing()) {
			textView.setText("还可以说话 " + seconds + " 秒");
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the field makes the next show() inflate a new dialog instead of reusing the
			// dismissed one.
			dialog = null;
		}
	}

	public void setVolumeLevel(int level) {
		if (dialog != null && dialog.isShowing()) {
			// The image is chosen by name, so level 3 loads the drawable "voice_3". getIdentifier
			// returns 0 when no drawable has that name.
			int id = context.getResources().getIdentifier("voice_" + level, 
					"drawable", context.getPackageName());
			voiceView.setImageResource(id);
		}
	}

}
