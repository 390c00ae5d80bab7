/*
 * Tests Google sign-in, achievements and battles on the pet and battle screens, using the Battles
 * helpers to tap through each screen. Static fields on BaseGameActivity set the opponent's score,
 * and they record the messages sent to the opponent and the achievements unlocked. HatchiTestCase
 * resets the sign-in before each test. Native graphics mode lets the fireballs be drawn onto a
 * real bitmap. Results are read from the battle-log dialog, from the battle log stored in
 * ComplexPreferences, and from the coin balance.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.garmerio.hatchilib.shop.ShopActivity;
import com.garmerio.views.FireballsView;
import com.google.example.games.basegameutils.BaseGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoogleGamesTest extends HatchiTestCase {

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/**
	 * The preferences file that holds the serialized battle log under the battle_log key.
	 */
	private static ComplexPreferences battlePrefs(MainActivity pet) {
		return ComplexPreferences.getComplexPreferences(pet, "com.garmerio.hatchlib.multiprefs", 0);
	}

	/**
	 * The opponent's score must be set before the games are played. Finish then returns only once
	 * the battle-log dialog is open.
	 */
	private static void playTo(MultiplayerActivity battle, int opponentScore) {
		BaseGameActivity.opponentScore = opponentScore;
		Battles.playGames(battle);
		Battles.finish(battle);
	}

	/**
	 * The dialog's class tells the two states apart. Signing in changes the greeting to the
	 * player's name, and logging out brings the sign-in dialog back.
	 */
	@Test
	public void theGoogleButtonSignsInAndOut() {
		MainActivity pet = Battles.petScreen();
		DialogFragment dialog = Battles.googleDialog(pet);
		assertTrue(dialog instanceof GoogleUnauthenticatedDialogFragment);
		Battles.click(dialog, R.id.sign_in_to_google);
		assertTrue(pet.isSignedIn());

		dialog = Battles.googleDialog(pet);
		assertTrue(dialog instanceof GoogleAuthenticatedDialogFragment);
		assertEquals("Welcome, Local Player!", text(dialog.getView(), R.id.textview_welcome));
		Battles.click(dialog, R.id.button_log_out);
		assertFalse(pet.isSignedIn());
		assertTrue(Battles.googleDialog(pet) instanceof GoogleUnauthenticatedDialogFragment);
	}

	/**
	 * An achievement completed while signed out offers the sign-in, with a header naming the
	 * hatchi. After that offer is dismissed, a second achievement opens no dialog, and nothing is
	 * unlocked.
	 */
	@Test
	public void anAchievementMissedWhileSignedOutOffersTheSignInOnce() {
		MainActivity pet = Battles.petScreen();
		Achievements.completeAchievement(pet, Achievements.CURE_SICK);
		Battles.idle(100);
		DialogFragment offer = (DialogFragment) pet.getSupportFragmentManager().findFragmentByTag("google");
		assertEquals(pet.getString(R.string.google_header_hatchi_name_missed_achievement, "Mine"),
				text(offer.getView(), R.id.textview_header));

		offer.dismiss();
		Achievements.completeAchievement(pet, Achievements.REACH_TEEN);
		Battles.idle(100);
		assertNull(pet.getSupportFragmentManager().findFragmentByTag("google"));
		assertTrue(BaseGameActivity.getUnlockedAchievements().isEmpty());
	}

	/**
	 * When signed in, the achievement is unlocked right away and no offer is shown. The
	 * achievements button then lists the unlocked id first.
	 */
	@Test
	public void anAchievementCompletedWhileSignedInIsUnlockedAndShown() {
		MainActivity pet = Battles.signedInPetScreen();
		Achievements.completeAchievement(pet, Achievements.CURE_SICK);
		Battles.idle(100);
		String id = pet.getString(R.string.gp_achievement_cure_sick);
		assertEquals(Collections.singletonList(id), BaseGameActivity.getUnlockedAchievements());
		assertNull(pet.getSupportFragmentManager().findFragmentByTag("google"));

		Battles.click(Battles.googleDialog(pet), R.id.button_achievements);
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(id, shown.getListView().getAdapter().getItem(0));
	}

	/**
	 * An opponent score of 0 means the player wins. The win pays 100 coins and appears as the only
	 * log row, with both players' and hatchis' names and pictures, and a win count of one.
	 */
	@Test
	public void aWonBattlePaysCoinsAndIsListedInTheBattleLogWithBothNames() {
		MainActivity pet = Battles.signedInPetScreen();
		int coins = ShopActivity.getCoins(pet);
		MultiplayerActivity battle = Battles.battle(pet);
		BaseGameActivity.opponentScore = 0;
		Battles.playGames(battle);
		DialogFragment log = Battles.finish(battle);

		assertEquals(coins + 100, ShopActivity.getCoins(pet));
		ListView list = (ListView) log.getView().findViewById(R.id.battle_log_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Local Player", text(row, R.id.your_name));
		assertEquals("Mine", text(row, R.id.your_hatchi_name));
		assertEquals("Opponent", text(row, R.id.their_name));
		assertEquals("Rival", text(row, R.id.their_hatchi_name));
		assertEquals("Won", text(row, R.id.win_lose_draw));
		assertEquals(View.VISIBLE, row.findViewById(R.id.your_hatchi).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.their_hatchi).getVisibility());
		assertEquals(": 1", text(log.getView(), R.id.num_wins));
	}

	/**
	 * Scoring the slider shows a toast. Comparing the toast count before and after the two extra
	 * taps shows that they score nothing.
	 */
	@Test
	public void tapsWhileTheStoppedSliderStillShowsDoNotScoreItAgain() {
		MultiplayerActivity battle = Battles.battle(Battles.signedInPetScreen());
		View game = battle.findViewById(R.id.screen_game);
		for (int i = 0; i < 20; i++)
			Battles.tap(game);
		Battles.idle(2100);
		Battles.tap(game); // stops the slider and scores it
		int toasts = ShadowToast.shownToastCount();
		Battles.tap(game);
		Battles.tap(game);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	/**
	 * The first battle is played against a score of 100 and lost. In the second, the opponent's
	 * score is set to the last message sent, which is the player's own score, so the result is a
	 * draw. The log keeps the loss at index 0 and the draw at 1, counts no wins, and pays no
	 * coins.
	 */
	@Test
	public void aLossAndADrawAreLoggedWithoutCoins() {
		MainActivity pet = Battles.signedInPetScreen();
		int coins = ShopActivity.getCoins(pet);
		playTo(Battles.battle(pet), 100);

		MultiplayerActivity battle = Battles.battle(pet);
		Battles.playGames(battle);
		List<String> sent = BaseGameActivity.messagesToOpponent;
		BaseGameActivity.opponentScore = Integer.valueOf(sent.get(sent.size() - 1));
		Battles.finish(battle);

		BattleLog log = battlePrefs(pet).getObject("battle_log", BattleLog.class);
		assertEquals(BattleLog.OUTCOME.LOSE, log.mItems.get(0).mOutcome);
		assertEquals(BattleLog.OUTCOME.DRAW, log.mItems.get(1).mOutcome);
		assertEquals(0, log.mWin);
		assertEquals(coins, ShopActivity.getCoins(pet));
	}

	/**
	 * The stored log ends with eight wins after a loss, so the current streak is eight. One more
	 * win makes nine, which does not unlock the achievement; a second makes ten, which does.
	 */
	@Test
	public void tenWinsInARowUnlockTheStreakAchievement() {
		MainActivity pet = Battles.signedInPetScreen();
		BattleLog earlier = new BattleLog();
		Hatchi h = new Hatchi();
		earlier.addItem(h, h, BattleLog.OUTCOME.WIN);
		earlier.addItem(h, h, BattleLog.OUTCOME.LOSE);
		for (int i = 0; i < 8; i++)
			earlier.addItem(h, h, BattleLog.OUTCOME.WIN);
		ComplexPreferences prefs = battlePrefs(pet);
		prefs.putObject("battle_log", earlier);
		prefs.commit();
		String streak = pet.getString(R.string.gp_achievement_battle_10_in_row);

		playTo(Battles.battle(pet), 0);
		assertFalse(BaseGameActivity.getUnlockedAchievements().contains(streak));
		playTo(Battles.battle(pet), 0);
		assertTrue(BaseGameActivity.getUnlockedAchievements().contains(streak));
	}

	/**
	 * Draws a frame every 8 ms, twice the 60 Hz rate, once the games are over. The explosion
	 * animation starting within 1000 frames shows the fireballs still meet at the higher frame
	 * rate.
	 */
	@Test
	public void theFireballsMeetOnA120HzScreen() throws InterruptedException {
		MultiplayerActivity battle = Battles.battle(Battles.signedInPetScreen());
		BaseGameActivity.opponentScore = 0;
		Battles.playGames(battle);
		for (int i = 0; i < 1000 && battle.mGames.mGamesOn; i++)
			Battles.idle(16);
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		View explosion = battle.findViewById(R.id.explosion_view);
		for (int frame = 0; frame < 1000 && explosion.getAnimation() == null; frame++) {
			battle.mGames.mFireballs.draw(screen);
			Thread.sleep(8);
		}
		assertNotNull(explosion.getAnimation());
	}

	/**
	 * The activity is destroyed while the fireballs are still running. The view's private handler
	 * and tick runnable are then read by reflection, and no tick may still be queued on that
	 * handler.
	 */
	@Test
	public void leavingTheBattleDuringTheFireballsStopsTheirFlicker() throws Exception {
		MainActivity pet = Battles.signedInPetScreen();
		Battles.click(Battles.googleDialog(pet), R.id.button_battling);
		ActivityController<MultiplayerActivity> screen = Robolectric.buildActivity(MultiplayerActivity.class,
				Started.intentFor(pet, MultiplayerActivity.class)).setup();
		Battles.idle(100);
		Battles.playGames(screen.get());
		for (int i = 0; i < 1000 && screen.get().mGames.mGamesOn; i++)
			Battles.idle(16);
		FireballsView fireballs = screen.get().mGames.mFireballs;
		screen.pause().stop().destroy();

		Field handler = FireballsView.class.getDeclaredField("mHandler");
		Field tick = FireballsView.class.getDeclaredField("mTick");
		handler.setAccessible(true);
		tick.setAccessible(true);
		assertFalse(((Handler) handler.get(fireballs)).hasCallbacks((Runnable) tick.get(fireballs)));
	}
}
