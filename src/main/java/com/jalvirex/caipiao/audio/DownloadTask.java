/*
 * Downloads an audio file to a local path and, through PlayerDownloadListener, plays it when the
 * download finishes, handing on the completion listener.
 */
package com.jalvirex.caipiao.audio;

import android.media.MediaPlayer;

import com.jalvirex.caipiao.commons.util.Downloader;

class DownloadTask implements Runnable {
  private final MediaPlayer.OnCompletionListener listener;
  private final String localPath;
  private final String url;

  DownloadTask(String _url, String path,
      MediaPlayer.OnCompletionListener completionListener) {
    url = _url;
    localPath = path;
    listener = completionListener;
  }

  @Override
  public void run() {
    // Downloader.download is called on whatever thread runs this task.
    Downloader.download(url, localPath, new PlayerDownloadListener(this,
        listener, localPath));
  }
}
