/*
 * When a sound finishes, releases the MediaPlayer and clears the owner's soundPlaying flag;
 * exceptions are only printed.
 */
package com.jalvirex.caipiao.push;

import android.media.MediaPlayer;
import android.util.Log;

class PlayerCompletionListener implements MediaPlayer.OnCompletionListener {
	
	final Pushservice owner;
	
	PlayerCompletionListener(Pushservice owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		try {
			Log.e("tag", "播放完毕");
			mp.release();
			// Cleared only after release succeeds; if release throws, soundPlaying stays true.
			owner.soundPlaying = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
