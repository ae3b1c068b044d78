/*
 * Single shared recorder that writes microphone audio to AMR-NB files in a save directory and
 * reports a volume level while recording. start sets recording only after MediaRecorder has
 * started; stop and cancel act on that flag. cancel also deletes the last file and clears the path
 * that getFilePath returns.
 */
package com.jalvirex.caipiao.audio;

import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {
  private MediaRecorder mediaRecorder;

  public RecordStartCallback listener;

  private String saveDir;
  private String filePath;
  private boolean recording;

  private VoiceRecorder(String saveDir) {
    this.saveDir = saveDir;
  }

  private static VoiceRecorder instance;

  /**
   * saveDir is used only by the first call; later calls return the existing instance whatever
   * directory they pass.
   */
  public static VoiceRecorder getInstance(String saveDir) {
    if (instance == null) {
      synchronized (VoiceRecorder.class) {
        if (instance == null) {
          instance = new VoiceRecorder(saveDir);
        }
      }
    }
    return instance;
  }

  /**
   * 获得声音等级
   */
  public int getVolumeLevel(int maxLevel) {
    // When not recording, or when the amplitude call throws, the level is 1.
    if (recording) {
      try {
        // The amplitude runs 0 to 32767, so with maxLevel 7 an amplitude of 16384 gives 1 +
        // 114688/32768 = 1 + 3 = 4, and the top amplitude gives 7.
        return 1 + maxLevel * mediaRecorder.getMaxAmplitude() / 32768;
      } catch (Exception e) {
      }
    }
    return 1;
  }

  public void start() {
    try {
      // Clearing the flag first lets the finally block tell whether this attempt succeeded.
      recording = false;

      File dir = new File(saveDir);
      if (!dir.exists())
        dir.mkdirs();
      String fileName = AudioRecordButton.getTempFileName();
      File file = new File(dir, fileName);
      // filePath is set before the recorder exists, so after a failed start it still names the
      // attempted file, which cancel then deletes.
      filePath = file.getAbsolutePath();
      mediaRecorder = new MediaRecorder();
      // MediaRecorder needs this order: source, output format, output file and encoder, then
      // prepare and start.
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
      mediaRecorder.setOutputFile(file.getAbsolutePath());
      mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      mediaRecorder.prepare();
      mediaRecorder.start();
      recording = true;
      if (listener != null)
        listener.onStart();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      // On failure the half-built recorder is released and nulled, so a later stop does nothing.
      if (!recording && mediaRecorder != null) {
        mediaRecorder.release();
        mediaRecorder = null;
      }
    }
  }

  public void setListener(RecordStartCallback listener) {
    this.listener = listener;
  }

  public void stop() {
    // Does nothing unless start succeeded. mediaRecorder is released and nulled even if stop throws.
    if (mediaRecorder != null && recording) {
      mediaRecorder.setOnErrorListener(null);
      mediaRecorder.setPreviewDisplay(null);
      try {
        mediaRecorder.stop();
      } catch (IllegalStateException ex) {
        Log.w("Yixia", "stopRecord", ex);
      } catch (RuntimeException ex) {
        Log.w("Yixia", "stopRecord", ex);
      } catch (Exception e) {
        Log.w("Yixia", "stopRecord", e);
      } finally {
        mediaRecorder.release();
        mediaRecorder = null;
        recording = false;
      }
    }
  }

  public void cancel() {
    // Stopping first closes the file before it is deleted. Clearing filePath makes getFilePath
    // return null afterwards.
    stop();
    if (filePath != null) {
      File file = new File(filePath);
      file.delete();
      filePath = null;
    }
  }

  public String getFilePath() {
    return filePath;
  }
}
