/*
 * Shows the recording popup and switches its icon, volume image and hint between recording, cancel
 * and too-short states. show must come first: every other method does nothing unless the dialog
 * exists and is showing. dismiss discards the Dialog, so the next show inflates a fresh one.
 */
package com.jalvirex.caipiao.audio;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirex.caipiao.R;

public class RecordDialog {

  private Context context;
  private Dialog dialog;
  private ImageView iconView;
  private ImageView voiceView;
  private TextView hintView;

  public RecordDialog(Context context) {
    this.context = context;
  }

  /**
   * show dialog when recording starts
   */
  public void show() {
    // A repeat show while the dialog still exists reuses it and only resets the icon and hint.
    if (dialog == null) {
      dialog = new Dialog(context, R.style.Theme_audioDialog);
      dialog.setCanceledOnTouchOutside(false);
      View view = LayoutInflater.from(context).inflate(R.layout.dialog_manager,
          null);
      dialog.setContentView(view);
    }
    // The views are looked up on every show because dismiss drops the dialog they belonged to.
    iconView = (ImageView) dialog.findViewById(R.id.dialog_icon);
    voiceView = (ImageView) dialog.findViewById(R.id.dialog_voice);
    hintView = (TextView) dialog.findViewById(R.id.recorder_dialogtext);

    iconView.setImageResource(R.drawable.mic);
    hintView.setText(R.string.shouzhishanghua);

    dialog.show();
  }

  public void updateCountdown(int second) {
    if (dialog != null && dialog.isShowing()) {
      // The countdown text is built inline here, not taken from a string resource.
      hintView.setText("还可以说话 " + second + " 秒");

    }
  }

  /**
   * recording
   */
  public void showRecording() {
    if (dialog != null && dialog.isShowing()) {
      iconView.setVisibility(View.VISIBLE);
      // Recording state shows the volume image again after showCancel or showTooShort hid it.
      voiceView.setVisibility(View.VISIBLE);
      hintView.setVisibility(View.VISIBLE);

      iconView.setImageResource(R.drawable.mic);
      hintView.setText(R.string.shouzhishanghua);
    }

  }

  /**
   * @param volume volume level
   */
  public void updateVolume(int volume) {
    if (dialog != null && dialog.isShowing()) {
      // The drawable is chosen by name at runtime, so level 3 selects voice_3. A name with no
      // matching drawable gives id 0.
      int resId = context.getResources().getIdentifier("voice_" + volume,
          "drawable", context.getPackageName());
      voiceView.setImageResource(resId);
    }
  }

  /**
   * run out of finger's range
   */
  public void showCancel() {
    if (dialog != null && dialog.isShowing()) {
      iconView.setVisibility(View.VISIBLE);
      // Cancel and too-short states hide the volume image, so later updateVolume calls change an
      // invisible view until showRecording.
      voiceView.setVisibility(View.GONE);
      hintView.setVisibility(View.VISIBLE);

      iconView.setImageResource(R.drawable.mic_2);
      hintView.setText(R.string.want_to_cancle);
    }
  }

  /**
   * record is too short
   */
  public void showTooShort() {
    if (dialog != null && dialog.isShowing()) {
      iconView.setVisibility(View.VISIBLE);
      voiceView.setVisibility(View.GONE);
      hintView.setVisibility(View.VISIBLE);

      iconView.setImageResource(R.drawable.mic_1);
      hintView.setText(R.string.tooshort);
    }
  }

  public void dismiss() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
      // Nulling the field makes the next show inflate a new dialog.
      dialog = null;
    }
  }

}
