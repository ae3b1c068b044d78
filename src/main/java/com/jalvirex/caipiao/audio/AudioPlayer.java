/*
 * Downloads an audio file and plays it through one MediaPlayer that every call shares. play() runs
 * the download on a new thread. When Downloader reports that it has finished, the shared player is
 * created or reset under the class lock, given filePath, prepared and started. A failure during
 * that setup is passed to the completion listener on the main thread, so callers treat it like the
 * end of playback. release() frees the player, and a later play() builds a new one.
 */
package com.jalvirex.caipiao.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.jalvirex.caipiao.commons.util.Downloader;

import java.io.IOException;

public class AudioPlayer {
	/**
	 * Shared by all play calls. It is guarded by the AudioPlayer class lock, which the play
	 * callback takes explicitly and pause() and release() take by being static synchronized.
	 */
	static MediaPlayer player;
	private static boolean paused;
	
	public static void play(final String filePath, final String url, 
			final MediaPlayer.OnCompletionListener listener){
		new Thread(new Runnable(){
			
			@Override
			public void run() {
				Downloader.download(url, filePath, new Downloader.DownloadListener(){
					
					@Override
					public void onFinish() {
						synchronized (AudioPlayer.class) {
						if(player == null){
							player = new MediaPlayer();
							player.setOnErrorListener(new MediaPlayer.OnErrorListener(){
	
								@Override
								public boolean onError(MediaPlayer mp, int what,
										int extra) {
									// Reset returns the player to idle so the next play can set a
									// new data source. Returning false makes MediaPlayer also call
									// the completion listener.
									mp.reset();
									return false;
								}
								
							});
						}else{
							// A reused player must be reset before setDataSource accepts another
							// file.
							player.reset();
						}
						
						try {
							player.setAudioStreamType(AudioManager.STREAM_MUSIC); 
							player.setOnCompletionListener(listener);
							player.setDataSource(filePath); 
							player.prepare(); //准备开始，必须加这句
							player.start(); 
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							notifyFailed(listener);
						} catch (SecurityException e) {
							e.printStackTrace();
							notifyFailed(listener);
						} catch (IllegalStateException e) {
							e.printStackTrace();
							notifyFailed(listener);
						} catch (IOException e) {
							e.printStackTrace();
							notifyFailed(listener);
						}
						}
					}
				});
			}
		}).start();
	}
	
	public static synchronized void pause(){
		if(player != null && player.isPlaying()){
			player.pause();
			paused = true;
		}
	}
	
	private static void notifyFailed(final MediaPlayer.OnCompletionListener listener){
		if(listener != null){
			// The listener touches views, so it runs on the main thread.
			final MediaPlayer mp = player;
			new Handler(Looper.getMainLooper()).post(new Runnable(){
				
				@Override
				public void run() {
					listener.onCompletion(mp);
				}
			});
		}
	}
	
	/**
	 * 一定要释放
	 */
	public static synchronized void release(){
		if(player != null){
			player.release();
			player = null;
		}
	}
}
