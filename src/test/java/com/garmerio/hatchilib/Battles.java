package com.garmerio.hatchilib;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The pet screen with a hatched pet, its Google dialogs, and battles played through the battle
 * screen's own taps against the games stand-in's opponent.
 */
final class Battles {

	private Battles() {
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static MainActivity petScreen() {
		Context context = RuntimeEnvironment.getApplication();
		Hatchi h = HatchiUtils.createNewHatchi(context, 0, Hatchi.EggType.NORMAL);
		h.mIsEgg = false;
		h.mIsAlive = true;
		h.mName = "Mine";
		new Hatchis(context).addHatchi(h);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Taps the Google button and returns the dialog it opened. */
	static DialogFragment googleDialog(MainActivity pet) {
		pet.findViewById(R.id.button_google).performClick();
		idle(100);
		return (DialogFragment) pet.getSupportFragmentManager().findFragmentByTag("google");
	}

	static void click(DialogFragment dialog, int id) {
		dialog.getView().findViewById(id).performClick();
		idle(100);
	}

	static MainActivity signedInPetScreen() {
		MainActivity pet = petScreen();
		click(googleDialog(pet), R.id.sign_in_to_google);
		return pet;
	}

	/** Battle from the signed-in Google dialog; the opponent has joined and the games are on. */
	static MultiplayerActivity battle(MainActivity pet) {
		click(googleDialog(pet), R.id.button_battling);
		MultiplayerActivity battle = Robolectric.buildActivity(MultiplayerActivity.class,
				Started.intentFor(pet, MultiplayerActivity.class)).setup().get();
		idle(100);
		return battle;
	}

	/** Plays the three games with quick taps; the player's score is sent at the last one. */
	static void playGames(MultiplayerActivity battle) {
		View game = battle.findViewById(R.id.screen_game);
		for (int i = 0; i < 20; i++)
			tap(game); // fills the bar
		idle(2100);
		tap(game); // stops the slider
		idle(8000);
		tap(game); // the hatchi is back
	}

	/**
	 * Waits for the opponent's score, then refreshes the fireballs as a 60 Hz screen would (they
	 * move by the wall clock) until the battle log opens at the end.
	 */
	static DialogFragment finish(MultiplayerActivity battle) {
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int frame = 0; frame < 2000; frame++) {
			DialogFragment log = (DialogFragment) battle.getSupportFragmentManager().findFragmentByTag("battle_log");
			if (log != null)
				return log;
			idle(16);
			if (!battle.mGames.mGamesOn) {
				battle.mGames.mFireballs.draw(screen);
				try {
					Thread.sleep(16);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		throw new AssertionError("the battle did not end");
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
	}
}
