package com.garmerio.hatchi.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.R;

import org.junit.Test;

public class RainingMedsTest extends HatchiTestCase {

	/** Steps out of the column of a med falling on the hatchi, past no med low enough to hit. */
	private static void dodge(RainingMeds game) {
		boolean[] falling = new boolean[7], low = new boolean[7];
		for (View med : Play.items(game)) {
			int row = Play.row(game, med), column = Play.column(game, med) + 3;
			falling[column] |= row >= 3;
			low[column] |= row >= 5;
		}
		int at = Play.column(game, game.findViewById(R.id.hatchi));
		for (int side = -1; falling[at + 3] && side <= 1; side += 2)
			for (int to = at + side; to >= -3 && to <= 3 && !low[to + 3]; to += side)
				if (!falling[to + 3]) {
					Play.moveTo(game, to);
					return;
				}
	}

	@Test
	public void dodgedMedsPayCoinsAndTheHighScoreIsKeptOnlyWhenBeaten() {
		Games games = Play.games();
		Play.settings(games, R.id.button5, R.id.box2a, 2); // difficulty Medium -> Hard -> Easy
		RainingMeds game = Play.start(games, R.id.button5);
		Play.idle(4000); // 3, 2, 1, go
		for (int time = 0; !game.isFinishing(); time += 100) {
			// Easy drops a med every second.
			if (time == 3500)
				assertEquals(1 + 4, ((ViewGroup) game.findViewById(R.id.playBoard)).getChildCount());
			// Dodges a few, then lets one hit.
			if (Play.score(game) < 3)
				dodge(game);
			Play.idle(100);
		}
		assertTrue(Play.score(game) >= 3);
		Play.checkPayout(games, game, R.id.button5, "game5highscore");
	}
}
