/*
 * Resets the shared AudioPlayer.player after a playback error so the next download can reuse it.
 */
package com.jalvirex.caipiao.audio;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
  final PlayerDownloadListener downloadCallback;

  PlayerErrorListener(PlayerDownloadListener _downloadCallback) {
    downloadCallback = _downloadCallback;
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    AudioPlayer.player.reset();
    // Returning false reports the error to MediaPlayer as not handled.
    return false;
  }
}
