/*
 * Plays purchased Roshambo at First to 1. It always picks rock and repeats whole matches until
 * game2win is recorded, checking the empty-pick prompt and the 20 coins a won match pays.
 */
package com.garmerio.hatchi.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class RoshamboTest extends HatchiTestCase {

	@Test
	public void winningAMatchAtTheSetWinsPays20Coins() {
		Games games = Play.games();
		PreferenceManager.getDefaultSharedPreferences(games).edit().putBoolean("hasPurchased", true).commit();
		Play.settings(games, R.id.button2, R.id.box1a, 2); // wins 3 -> 5 -> 1

		// The computer picks at random, so it takes some matches; only a won match pays.
		int lost = 0;
		// Lost matches pay nothing, so coins must still be 100. The run gives up after 20 recorded
		// losses.
		while (Play.pref(games, "game2win", 0) == 0) {
			assertEquals(100, Play.coins(games));
			assertTrue(lost < 20);
			Roshambo game = Play.start(games, R.id.button2);
			assertEquals("First to 1 wins", ((TextView) game.findViewById(R.id.instructiontext)).getText().toString());
			// Pressing play before picking must ask for a pick and leave the score at 0 - 0.
			game.findViewById(R.id.playButton).performClick();
			AlertDialog pick = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(game.getString(R.string.Please_select), shadowOf(pick).getMessage().toString());
			pick.dismiss();
			assertEquals("0 - 0", ((TextView) game.findViewById(R.id.scoretext)).getText().toString());
			while (!game.isFinishing()) {
				game.findViewById(R.id.rockButton).performClick();
				game.findViewById(R.id.playButton).performClick();
				// 8 s of looper time lets each round finish before the next pick.
				Play.idle(8000);
			}
			lost = Play.pref(games, "game2lose", 0);
		}
		assertEquals(120, Play.coins(games));
		assertTrue(Play.hatchi(games).mSmarts >= 20);
	}
}
