package com.garmerio.hatchilib;

import android.content.Context;
import android.media.MediaPlayer;

public class Soundplayer{
	MediaPlayer mPlayer;

	/**
	 * The player's volume comes from the app volume setting and is applied equally to both
	 * channels.
	 */
	public Soundplayer(Context c) {

		if (mPlayer != null) {
			mPlayer.release();
		}

		mPlayer = new MediaPlayer();
		float vol=MainActivity.getAppVolumeUnmixed(c);
		mPlayer.setVolume(vol,vol);

	}
	/**
	 * Does nothing when no player exists.
	 */
	public void playSoundfromService(Context c,int res,boolean loop) {

		if (mPlayer != null) {
			mPlayer.setLooping(loop);
			mPlayer.start();
		}
	}

}
