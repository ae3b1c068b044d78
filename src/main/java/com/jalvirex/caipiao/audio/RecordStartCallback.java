/*
 * VoiceRecorder calls this once MediaRecorder has actually started.
 */
package com.jalvirex.caipiao.audio;

public interface RecordStartCallback {
  public void onStart();
}
