/*
 * Download callback that plays the finished file on the shared AudioPlayer.player, creating that
 * MediaPlayer on first use and resetting it on later uses.
 */
package com.jalvirex.caipiao.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.jalvirex.caipiao.commons.util.Downloader;

import java.io.IOException;

class PlayerDownloadListener implements Downloader.DownloadListener {
  private final MediaPlayer.OnCompletionListener listener;
  private final String localPath;
  final DownloadTask task;

  PlayerDownloadListener(DownloadTask _task,
      MediaPlayer.OnCompletionListener completionListener, String path) {
    task = _task;
    listener = completionListener;
    localPath = path;
  }

  @Override
  public void onFinish() {
    // The player and its error listener are created only once; reset returns an existing player to
    // idle so setDataSource can be called again.
    if (AudioPlayer.player == null) {
      AudioPlayer.player = new MediaPlayer();
      AudioPlayer.player.setOnErrorListener(new PlayerErrorListener(this));
    } else
      AudioPlayer.player.reset();

    // MediaPlayer needs the stream type and data source set before the synchronous prepare, and
    // prepare before start. Any exception is only printed, so playback just does not begin.
    try {
      AudioPlayer.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      AudioPlayer.player.setOnCompletionListener(listener);
      AudioPlayer.player.setDataSource(localPath);
      AudioPlayer.player.prepare();
      AudioPlayer.player.start();
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
