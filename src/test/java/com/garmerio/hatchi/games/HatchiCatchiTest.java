/*
 * Plays HatchiCatchi with 40 seconds set. Every 100 ms of looper time it steers the hatchi under
 * the lowest falling item until the game finishes, then checks the coins and high score through
 * Play.checkPayout.
 */
package com.garmerio.hatchi.games;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.R;

import org.junit.Test;

import java.util.List;

public class HatchiCatchiTest extends HatchiTestCase {

	@Test
	public void catchesPayCoinsAndTheHighScoreIsKeptOnlyWhenBeaten() {
		Games games = Play.games();
		Play.settings(games, R.id.button3, R.id.box1a, 1); // time 20 -> 40
		HatchiCatchi game = Play.start(games, R.id.button3);
		assertEquals("00:40", ((TextView) game.findViewById(R.id.timer)).getText().toString());
		while (!game.isFinishing()) {
			List<View> items = Play.items(game);
			if (!items.isEmpty())
				Play.moveTo(game, Play.column(game, items.get(0)));
			Play.idle(100);
		}
		Play.checkPayout(games, game, R.id.button3, "game3highscore");
	}
}
