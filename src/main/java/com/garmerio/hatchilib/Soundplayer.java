/*
 * Plays raw sound resources through one MediaPlayer per instance. Its volume is fixed at
 * construction from the value MainActivity.getAppVolumeUnmixed returns.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;

public class Soundplayer{
	MediaPlayer mPlayer;

	public Soundplayer(Context c) {

		if (mPlayer != null) {
			mPlayer.release();
		}

		mPlayer = new MediaPlayer();
		float vol=MainActivity.getAppVolumeUnmixed(c);
		// The same volume goes to the left and right channels.
		mPlayer.setVolume(vol,vol);

	}
	/**
	 * Does nothing when no player exists, or when the raw resource res cannot be opened.
	 */
	public void playSoundfromService(Context c,int res,boolean loop) {

		if (mPlayer != null) {
			try {
				// reset returns the player to idle so that a new data source can be set after an
				// earlier sound.
				mPlayer.reset();
				// The android.resource URI built from the package name and the resource id points
				// at the raw resource inside the app's own package.
				mPlayer.setDataSource(c, Uri.parse("android.resource://" + c.getPackageName() + "/" + res));
				mPlayer.prepare();
			} catch (IOException e) {
				return;
			}
			mPlayer.setLooping(loop);
			mPlayer.start();
		}
	}

}
