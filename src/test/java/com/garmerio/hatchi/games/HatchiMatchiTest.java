package com.garmerio.hatchi.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.R;

import org.junit.Test;

public class HatchiMatchiTest extends HatchiTestCase {

	private ViewGroup board;
	/** The picture seen on each card of the 3 by 3 board, 0 while unseen, -1 once matched. */
	private final int[] seen = new int[9];

	/** Turns card over and returns its picture. */
	private int flip(int card) {
		Play.tapCell(board, 3, card % 3, card / 3);
		ImageView face = (ImageView) board.getChildAt(card);
		return seen[card] = shadowOf(face.getDrawable()).getCreatedFromResId();
	}

	private static boolean over(HatchiMatchi game) {
		return ((TextView) game.findViewById(R.id.score)).getText().toString().startsWith(game.getString(R.string.GAME_OVER));
	}

	private int unseen(int other) {
		for (int card = 0; card < 9; card++)
			if (seen[card] == 0 && card != other)
				return card;
		return -1;
	}

	private int seenPair(int card) {
		for (int other = 0; other < 9; other++)
			if (other != card && seen[other] == seen[card] && seen[card] > 0 && seen[card] != R.drawable.skull)
				return other;
		return -1;
	}

	@Test
	public void matchingEveryPairPaysAndTheHighScoreIsKeptOnlyWhenBeaten() {
		Games games = Play.games();
		Play.settings(games, R.id.button6, R.id.box2a, 2); // difficulty Medium -> Hard -> Easy
		HatchiMatchi game = Play.start(games, R.id.button6);
		board = (ViewGroup) game.findViewById(R.id.background);
		Play.idle(5000); // 3, 2, 1, go, cards dealt
		assertEquals(9, board.getChildCount());

		// Remembers every card seen and turns a pair over once both are known; the skull is left.
		while (!over(game)) {
			int first = -1, second = -1;
			for (int card = 0; card < 9 && first < 0; card++)
				if (seenPair(card) >= 0) {
					first = card;
					second = seenPair(card);
				}
			if (first >= 0) {
				flip(first);
				flip(second);
				seen[first] = seen[second] = -1;
			} else if (flip(first = unseen(-1)) != R.drawable.skull) {
				second = seenPair(first) >= 0 ? seenPair(first) : unseen(first);
				if (flip(second) == seen[first])
					seen[first] = seen[second] = -1;
			}
			Play.idle(1500);
		}
		Play.idle(5000);
		assertTrue(game.isFinishing());
		assertEquals(20, Play.score(game));
		assertEquals(120, Play.coins(games));
		assertEquals(20, Play.pref(games, "game6highscore", 0));
		assertEquals(20, Play.hatchi(games).mActive);

		// Turning the skull over twice ends the next game before its pairs are all found.
		game = Play.start(games, R.id.button6);
		board = (ViewGroup) game.findViewById(R.id.background);
		Play.idle(5000);
		int card = 0;
		while (flip(card) != R.drawable.skull && !over(game)) {
			card++;
			Play.idle(1500);
		}
		Play.idle(1500);
		flip(card);
		Play.idle(5000);
		assertTrue(game.isFinishing());
		assertEquals(120 + Play.score(game), Play.coins(games));
		assertEquals(20, Play.pref(games, "game6highscore", 0));
	}
}
