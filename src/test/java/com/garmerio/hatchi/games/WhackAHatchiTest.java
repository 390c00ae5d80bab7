/*
 * Plays purchased WhackAHatchi by tapping each hatchi on its board. It checks that a hit pays 1
 * coin and sets the high score, that a game with no hit changes nothing, and that taps after time
 * up score nothing.
 */
package com.garmerio.hatchi.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.R;

import org.junit.Test;

public class WhackAHatchiTest extends HatchiTestCase {

	@Test
	public void hitsPayCoinsAndTheHighScoreIsKeptOnlyWhenBeaten() {
		Games games = Play.games();
		PreferenceManager.getDefaultSharedPreferences(games).edit().putBoolean("hasPurchased", true).commit();
		Play.settings(games, R.id.button4, R.id.box1a, 1); // time 20 -> 40
		WhackAHatchi game = Play.start(games, R.id.button4);
		assertEquals("00:40", ((TextView) game.findViewById(R.id.timer)).getText().toString());
		ViewGroup board = (ViewGroup) game.findViewById(R.id.background);
		int hits = 0;
		while (!game.isFinishing()) {
			// Each tap must remove the hatchi from the board, or this inner loop would not end.
			while (board.getChildCount() > 0) {
				View hatchi = board.getChildAt(0);
				// Taps the middle of the hatchi: its left margin plus half its width, and its top
				// margin plus half its height.
				Play.tap(board, Play.centre(hatchi), Play.top(hatchi) + hatchi.getLayoutParams().height / 2);
				hits++;
				assertEquals(null, hatchi.getParent());
			}
			Play.idle(100);
		}
		assertTrue(hits > 0);
		assertEquals(100 + hits, Play.coins(games));
		assertEquals(hits, Play.pref(games, "game4highscore", 0));
		assertEquals(20, Play.hatchi(games).mActive);

		// A game without a hit pays nothing and keeps the high score.
		game = Play.start(games, R.id.button4);
		Play.idle(50000);
		assertTrue(game.isFinishing());
		assertEquals(100 + hits, Play.coins(games));
		assertEquals(hits, Play.pref(games, "game4highscore", 0));
	}

	@Test
	public void hatchisTappedAfterTimeUpScoreNothing() {
		Games games = Play.games();
		PreferenceManager.getDefaultSharedPreferences(games).edit().putBoolean("hasPurchased", true).commit();
		Play.settings(games, R.id.button4, R.id.box2a, 2); // difficulty Medium -> Hard -> Easy
		WhackAHatchi game = Play.start(games, R.id.button4);
		TextView timer = (TextView) game.findViewById(R.id.timer);
		while (!timer.getText().toString().equals("00:00"))
			Play.idle(100);
		// Easy shows a wave from 18.8 s to 20.8 s of a 20 s game.
		ViewGroup board = (ViewGroup) game.findViewById(R.id.background);
		assertTrue(board.getChildCount() > 0);
		// Taps go from the last child back, because each removed hatchi shifts the indices after
		// it.
		for (int i = board.getChildCount() - 1; i >= 0; i--) {
			View hatchi = board.getChildAt(i);
			Play.tap(board, Play.centre(hatchi), Play.top(hatchi) + hatchi.getLayoutParams().height / 2);
		}
		Play.idle(5000);
		assertTrue(game.isFinishing());
		// Hatchis tapped once the timer shows 00:00 must leave the coins at the starting 100.
		assertEquals(100, Play.coins(games));
	}
}
