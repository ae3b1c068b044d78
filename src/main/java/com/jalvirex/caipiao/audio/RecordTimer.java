/*
 * Background loop that adds 0.1 s to the button's elapsed time every 100 ms and sends message 273
 * for each tick.
 */
package com.jalvirex.caipiao.audio;

class RecordTimer implements Runnable {
  final AudioRecordButton button;

  RecordTimer(AudioRecordButton _button) {
    button = _button;
  }

  @Override
  public void run() {
    while (button.recording) {
      try {
        Thread.sleep(100);
        button.elapsedSeconds = button.elapsedSeconds + 0.1F;
        button.uiHandler.sendEmptyMessage(273);
        // Clearing the flag here ends the loop at its next check. An interrupt is only printed and
        // the loop goes on.
        if (button.elapsedSeconds >= button.maxSeconds) {
          button.recording = false;
        }
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
  }
}
