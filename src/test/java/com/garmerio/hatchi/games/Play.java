package com.garmerio.hatchi.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerio.hatchilib.Hatchi;
import com.garmerio.hatchilib.HatchiUtils;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What a player does in the tests (opens the Games screen, sets a game up, starts it, taps) and sees. */
class Play {

	/** The Games screen, as the pet screen opens it for its current hatchi. */
	static Games games() {
		Games games = Robolectric.buildActivity(Games.class).setup().get();
		new Hatchis(games).addHatchi(HatchiUtils.createNewHatchi(games, 0, Hatchi.EggType.NORMAL));
		return games;
	}

	/** Opens the settings of the game on button, taps the label clicks times, then Done. */
	static Dialog settings(Games games, int button, int label, int clicks) {
		games.findViewById(button).findViewById(R.id.icon2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int i = 0; i < clicks; i++)
			dialog.findViewById(label).performClick();
		dialog.findViewById(R.id.done).performClick();
		return dialog;
	}

	/** Taps the game's button and starts what it starts. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Games games, int button) {
		games.findViewById(button).performClick();
		android.content.Intent intent = shadowOf(games).getNextStartedActivity();
		try {
			Class<T> game = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(game, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of cell (x, y) of a board of n by n cells. */
	static void tapCell(View board, int n, int x, int y) {
		tap(board, (x + .5f) * board.getWidth() / n, (y + .5f) * board.getHeight() / n);
	}

	static int centre(View v) {
		ViewGroup.MarginLayoutParams lay = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
		return lay.leftMargin + lay.width / 2;
	}

	static int top(View v) {
		return ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).topMargin;
	}

	/** The column (-3..3) under the middle of v on the board of HatchiCatchi or RainingMeds. */
	static int column(Activity game, View v) {
		int grid = game.findViewById(R.id.playBoard).getWidth() / 8;
		return Math.round((centre(v) - grid * 4) / (float) grid);
	}

	/** The row (0..7) of an item falling on that board. */
	static int row(Activity game, View item) {
		int grid = (int) (game.findViewById(R.id.playBoard).getHeight() * .8 / 7);
		return top(item) / (grid + grid / 5);
	}

	/** The items still falling on that board, lowest first. */
	static List<View> items(Activity game) {
		ViewGroup board = (ViewGroup) game.findViewById(R.id.playBoard);
		List<View> items = new ArrayList<View>();
		for (int i = 0; i < board.getChildCount(); i++) {
			ImageView item = (ImageView) board.getChildAt(i);
			// A caught or missed item is left on the board with an empty bitmap (a dodged med leaves it).
			if (item.getId() != R.id.hatchi && item.getDrawable().getIntrinsicWidth() > 0)
				items.add(item);
		}
		Collections.sort(items, (a, b) -> top(b) - top(a));
		return items;
	}

	/** Presses left or right until the hatchi stands in column. */
	static void moveTo(Activity game, int column) {
		for (int at = column(game, game.findViewById(R.id.hatchi)); at != column; at += at < column ? 1 : -1) {
			View arrow = game.findViewById(at < column ? R.id.rightarrow : R.id.leftarrow);
			touch(arrow, MotionEvent.ACTION_DOWN, 1, 1);
			touch(arrow, MotionEvent.ACTION_UP, 1, 1);
		}
	}

	/** The score shown by HatchiCatchi, RainingMeds and HatchiMatchi. */
	static int score(Activity game) {
		String shown = ((TextView) game.findViewById(R.id.score)).getText().toString();
		return Integer.parseInt(shown.substring(shown.lastIndexOf(' ') + 1).trim());
	}

	/**
	 * After a game that scored and beat no stored best: its score paid in coins and kept as the
	 * best, the hatchi exercised. Then the next game, left to run out against a best of 1000.
	 */
	static void checkPayout(Games games, Activity game, int button, String highscore) {
		int score = score(game);
		assertTrue(score > 0);
		assertEquals(100 + score, coins(games));
		assertEquals(score, pref(games, highscore, 0));
		assertEquals(20, hatchi(games).mActive);

		setPref(games, highscore, 1000);
		Activity next = start(games, button);
		idle(600000);
		assertTrue(next.isFinishing());
		assertEquals(100 + score + score(next), coins(games));
		assertEquals(1000, pref(games, highscore, 0));
	}

	static int pref(Context context, String key, int def) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, def);
	}

	static void setPref(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}

	static int coins(Context context) {
		return pref(context, "COINS", 100);
	}

	static Hatchi hatchi(Context context) {
		return new Hatchis(context).getCurrentHatchi();
	}
}
