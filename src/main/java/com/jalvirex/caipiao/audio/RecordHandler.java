/*
 * Runs recording UI steps for AudioRecordButton on the handler's thread: 272 shows the dialog and
 * starts the timer, 273 refreshes volume and progress, 274 dismisses the dialog.
 */
package com.jalvirex.caipiao.audio;

import android.os.Handler;
import android.os.Message;

class RecordHandler extends Handler {
  final AudioRecordButton button;

  RecordHandler(AudioRecordButton _button) {
    button = _button;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
    case 272:
      button.dialog.show();
      // recording must be set and elapsedSeconds zeroed before the timer thread starts, because
      // its loop runs only while the flag is true.
      button.recording = true;
      button.elapsedSeconds = 0;
      new Thread(button.timerTask).start();
      break;
    case 273:
      // getVolumeLevel(7) yields 1 to 7, selecting voice_1 to voice_7.
      button.dialog.updateVolume(button.recorder.getVolumeLevel(7));
      button.updateProgress();
      break;
    case 274:
      button.dialog.dismiss();
      break;
    }
  }
}
