package com.jalvirex.caipiao.audio;

/**
 * seconds is the held time on release, or maxSeconds when the limit stopped recording.
 */
public interface RecordFinishListener {
  /**
   * @param seconds recorded duration in seconds
   * @param path: audio file path
   */
  public void onRecordFinished(float seconds, String path);
}
