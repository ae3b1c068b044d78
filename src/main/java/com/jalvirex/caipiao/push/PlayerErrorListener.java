/*
 * On a playback error, releases the player and clears the owner's soundPlaying flag.
 */
package com.jalvirex.caipiao.push;

import android.media.MediaPlayer;

class PlayerErrorListener implements MediaPlayer.OnErrorListener {
	
	final Pushservice owner;
	
	PlayerErrorListener(Pushservice owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		
		try {
			mp.release();
			owner.soundPlaying = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Returning false reports the error as unhandled, so MediaPlayer goes on to call the
		// completion listener if one is set.
		return false;
	}
}
