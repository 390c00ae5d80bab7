/*
 * Robolectric tests of the Games screen, each built fresh by Play.games(). They click the six game
 * buttons or open their settings dialogs through Play.settings, then check what the screen does:
 * which activity intent is started, which dialog appears, what the Highscores screen shows, and
 * what is saved. Saved values are read back from default SharedPreferences or from the static
 * fields that Games.loadSettings fills.
 */
package com.garmerio.hatchi.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.R;
import com.garmerio.hatchilib.shop.ShopActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class GamesTest extends HatchiTestCase {

	/**
	 * Index i is game i + 1, the same order as the titles, the started classes and the expected
	 * settings text.
	 */
	private static final int[] BUTTONS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6 };

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void buttonsStartTheirGamesAndTheFreeBuildGatesGamesTwoAndFour() {
		Games games = Play.games();
		String[] titles = games.getResources().getStringArray(R.array.gameTitle);
		String[] descriptions = games.getResources().getStringArray(R.array.gameDesc);
		// A null entry marks games 2 and 4: without the hasPurchased flag their buttons start
		// nothing and show the upgrade dialog instead.
		Class<?>[] started = { HatchiSquares.class, null, HatchiCatchi.class, null, RainingMeds.class, HatchiMatchi.class };
		for (int i = 0; i < 6; i++) {
			View button = games.findViewById(BUTTONS[i]);
			assertEquals(titles[i], text(button, R.id.game_title));
			assertEquals(descriptions[i], text(button, R.id.game_desc));
			button.performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only what
			// its own click started, or null.
			Intent next = shadowOf(games).getNextStartedActivity();
			if (started[i] != null) {
				assertEquals(started[i].getName(), next.getComponent().getClassName());
				continue;
			}
			// Games 2 and 4 ask for the upgrade; Upgrade opens the shop to buy the game.
			assertEquals(null, next);
			AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(upgrade.isShowing());
			upgrade.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Running the main looper lets the start posted by the dialog's Upgrade click be
			// recorded before it is read.
			Play.idle(0);
			next = shadowOf(games).getNextStartedActivity();
			assertEquals(ShopActivity.class.getName(), next.getComponent().getClassName());
			assertTrue(next.getBooleanExtra("BUY_GAME", false));
		}
	}

	@Test
	public void highscoresShowsTheStoredResults() {
		Games games = Play.games();
		// keys and shown pair up index by index, and each stored value (10 to 17) is distinct, so
		// a number shown in the wrong field fails.
		String[] keys = { "game1win", "game1lose", "game2win", "game2lose", "game3highscore", "game4highscore", "game5highscore", "game6highscore" };
		int[] shown = { R.id.game1a2, R.id.game1b2, R.id.game2a2, R.id.game2b2, R.id.game3a2, R.id.game4a2, R.id.game5a2, R.id.game6a2 };
		for (int i = 0; i < keys.length; i++)
			Play.setPref(games, keys[i], 10 + i);

		Highscores highscores = Play.start(games, R.id.highscores_button);

		for (int i = 0; i < keys.length; i++)
			assertEquals("" + (10 + i), text(highscores.getWindow().getDecorView(), shown[i]));
	}

	@Test
	public void gamesTwoAndFourStartOncePaid() {
		Games games = Play.games();
		// With this flag set, buttons 2 and 4 start their games directly instead of asking for the
		// upgrade.
		PreferenceManager.getDefaultSharedPreferences(games).edit().putBoolean("hasPurchased", true).commit();

		games.findViewById(R.id.button2).performClick();
		assertEquals(Roshambo.class.getName(), shadowOf(games).getNextStartedActivity().getComponent().getClassName());
		games.findViewById(R.id.button4).performClick();
		assertEquals(WhackAHatchi.class.getName(), shadowOf(games).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsRowsCycleAndAreSaved() {
		Games games = Play.games();
		// Entry game * 3 + step is the text after that step. Each step clicks box1a once and box2a
		// once, so both rows move one place, and three steps bring them back to the default. For
		// game 2 only the wins row is visible, so shown is just "5".
		String[] expected = {
				// wins 3 -> 5 -> 1 -> 3, difficulty Medium -> Hard -> Easy -> Medium
				"5 Hard", "1 Easy", "3 Medium",
				// game 2: wins only
				"5", "1", "3",
				// time 20 -> 40 -> 60 -> 20
				"40 Hard", "60 Easy", "20 Medium",
				"40 Hard", "60 Easy", "20 Medium",
				// games 5 and 6: difficulty only
				"Hard", "Easy", "Medium",
				"Hard", "Easy", "Medium" };
		for (int game = 0; game < 6; game++) {
			for (int step = 0; step < 3; step++) {
				// Each call opens the dialog afresh and presses Done. The second returns the
				// dialog that clicked box2a, whose text is read after Done.
				Play.settings(games, BUTTONS[game], R.id.box1a, 1);
				Dialog dialog = Play.settings(games, BUTTONS[game], R.id.box2a, 1);
				String shown = "";
				for (int id : new int[] { R.id.box1b, R.id.box2b })
					if (dialog.findViewById(id).getVisibility() == View.VISIBLE)
						shown += " " + text(dialog.getWindow().getDecorView(), id);
				assertEquals(expected[game * 3 + step], shown.trim());
				// After the first click the stored value must already have changed: 5 wins for
				// games 1 and 2, 40 seconds for games 3 and 4, and 3 for games 5 and 6, the value
				// saved while Hard is shown.
				if (step == 0) {
					Games.loadSettings(games);
					int[] stored = { Games.settings_game1wins, Games.settings_game2wins, Games.settings_game3time,
							Games.settings_game4time, Games.settings_game5dif, Games.settings_game6dif };
					assertEquals(game == 4 || game == 5 ? 3 : game < 2 ? 5 : 40, stored[game]);
				}
			}
		}
	}

	@Test
	public void gameOneSettingsCloseOnDoneAfterTheUpgradeDialogOpened() {
		Games games = Play.games();
		Play.settings(games, R.id.button1, R.id.box1a, 0);
		games.findViewById(R.id.button2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		Dialog dialog = Play.settings(games, R.id.button1, R.id.box1a, 0);

		assertFalse(dialog.isShowing());
	}

	@Test
	public void gameFourSettingsStillShowTheTimeAfterGamesFiveAndSixSettingsOpened() {
		Games games = Play.games();
		Play.settings(games, R.id.button4, R.id.box1a, 0);
		Play.settings(games, R.id.button5, R.id.box2a, 0);
		Play.settings(games, R.id.button6, R.id.box2a, 0);

		Dialog dialog = Play.settings(games, R.id.button4, R.id.box1a, 1);

		assertEquals("40", text(dialog.getWindow().getDecorView(), R.id.box1b));
		assertEquals(40, Play.pref(games, "game4time", 20));
	}
}
