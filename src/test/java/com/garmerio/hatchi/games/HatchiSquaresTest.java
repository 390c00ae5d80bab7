/*
 * Plays HatchiSquares, a 3 by 3 game of lines, through taps on its board. The player's chips read
 * 2 and the computer's 1. Matches repeat until one is won, and the tests check the coins, the win
 * count and the computer blocking.
 */
package com.garmerio.hatchi.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.R;

import org.junit.Test;

public class HatchiSquaresTest extends HatchiTestCase {

	/**
	 * The eight lines of three, as cells numbered row by row (cell = y * 3 + x).
	 */
	private static final int[][] LINES = { {0,1,2},{3,4,5},{6,7,8}, {0,3,6},{1,4,7},{2,5,8}, {0,4,8},{2,4,6} };

	/** The empty cell that completes a line holding two of who's chips, or -1. */
	private static int completes(HatchiSquares game, int who) {
		for (int[] line : LINES) {
			int mine = 0, empty = -1;
			for (int cell : line) {
				if (game.getPiece(cell) == who)
					mine++;
				else if (game.getPiece(cell) == 0)
					empty = cell;
			}
			if (mine == 2 && empty >= 0)
				return empty;
		}
		return -1;
	}

	private static void place(HatchiSquares game, int cell) {
		Play.tapCell(game.findViewById(R.id.background), 3, cell % 3, cell / 3);
		Play.idle(1000);
	}

	@Test
	public void completingARowWinsTheMatchAtTheSetWinsFor40Coins() {
		Games games = Play.games();
		Play.settings(games, R.id.button1, R.id.box1a, 2); // wins 3 -> 5 -> 1
		Play.settings(games, R.id.button1, R.id.box2a, 2); // difficulty Medium -> Hard -> Easy

		// The easy computer plays at random, so now and then it takes a match first.
		int lost = 0;
		// Easy play can lose, so whole matches are replayed until game1win is recorded. No coins
		// may arrive before then, and the run gives up after 20 losses.
		while (Play.pref(games, "game1win", 0) == 0) {
			assertEquals(100, Play.coins(games));
			assertTrue(lost < 20);
			HatchiSquares game = Play.start(games, R.id.button1);
			assertEquals("First to 1 wins", ((TextView) game.findViewById(R.id.low_text)).getText().toString());
			while (!game.isFinishing()) {
				// First completes a line of the player's own chips (2). Failing that, it blocks a
				// computer line (1). Failing that, it takes the first free cell, trying the
				// centre, then the corners, then the edges.
				int cell = completes(game, 2);
				if (cell < 0)
					cell = completes(game, 1);
				for (int c : new int[] { 4, 0, 2, 6, 8, 1, 3, 5, 7 })
					if (cell < 0 && game.getPiece(c) == 0)
						cell = c;
				if (cell >= 0)
					place(game, cell);
				else
					Play.idle(1000);
			}
			lost = Play.pref(games, "game1lose", 0);
		}
		// One won match at First to 1 pays 40 coins on top of the 100 start.
		assertEquals(140, Play.coins(games));
		assertEquals(1, Play.pref(games, "game1win", 0));
		assertTrue(Play.hatchi(games).mSmarts >= 20);
	}

	@Test
	public void theHardComputerBlocksARow() {
		Games games = Play.games();
		Play.settings(games, R.id.button1, R.id.box2a, 1); // difficulty Medium -> Hard
		HatchiSquares game = Play.start(games, R.id.button1);

		place(game, 0);
		// The three line pairs through cell 0 share no cell, so the computer's single reply leaves
		// at least one pair free. Taking one cell of it threatens cell 0's line, and Hard must
		// answer on the other cell.
		int[] pair = null;
		for (int[] cells : new int[][] { {1, 2}, {3, 6}, {4, 8} })
			if (game.getPiece(cells[0]) == 0 && game.getPiece(cells[1]) == 0)
				pair = cells;
		place(game, pair[0]);

		assertEquals(1, game.getPiece(pair[1]));
	}
}
