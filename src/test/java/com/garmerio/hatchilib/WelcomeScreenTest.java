/*
 * Runs WelcomeScreen under Robolectric and follows the intents it starts to check routing. A
 * first-time player stays on the menu, where Play (textView4) adds an egg and opens MainActivity;
 * a returning player is forwarded to MainActivity at once. COMMAND extras and a deep-link id are
 * passed along. State lives in default shared preferences (welcomeFirstTime, hasPurchased,
 * CURRENT_BACKGROUND) and in a BACKUP_PREFS file that is restored at start. The last test sends
 * widget-action broadcasts and checks which ACTION_TYPE values refresh the menu title.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmerio.hatchilib.shop.ShopActivity;
import com.garmerio.views.HatchiView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WelcomeScreenTest extends HatchiTestCase {

	@Test
	public void playOnFreshInstallAddsAnEggAndOpensThePetScreen() {
		Context app = RuntimeEnvironment.getApplication();
		// CURRENT_BACKGROUND is set only in BACKUP_PREFS; finding 3 in default preferences after
		// Play shows the backup was copied across.
		app.getSharedPreferences("BACKUP_PREFS", 0).edit().putInt("CURRENT_BACKGROUND", 3).commit();
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class, new Intent().putExtra("COMMAND", 10)).setup().get();
		// On a fresh install, ShopActivity is the first activity started, yet the menu itself
		// stays open.
		assertEquals(ShopActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertFalse(welcome.isFinishing());

		welcome.findViewById(R.id.textView4).performClick();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals(3, prefs.getInt("CURRENT_BACKGROUND", 0));
		assertTrue(prefs.getBoolean("welcomeFirstTime", false));

		Hatchis hatchis = new Hatchis(welcome);
		assertEquals(1, hatchis.getHatchis().size());
		Hatchi egg = hatchis.getCurrentHatchi();
		assertTrue(egg.mIsEgg);
		// Hunger is changed and saved after Play, so the pet screen's bar reading 42 proves it
		// loads the stored egg. Energy shows 100, unchanged from creation.
		egg.mHunger = 42;
		hatchis.saveHatchis();

		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The COMMAND 10 the menu was launched with is passed on to MainActivity.
		assertEquals(10, next.getIntExtra("COMMAND", 0));
		MainActivity pet = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(egg.mId, ((HatchiView) pet.findViewById(R.id.hatchiView)).mHatchi.mId);
		assertEquals(42, ((ProgressBar) pet.findViewById(R.id.hungerBarw)).getProgress());
		assertEquals(100, ((ProgressBar) pet.findViewById(R.id.energyBarw)).getProgress());
	}

	@Test
	public void playAddsNoEggWhenBothFreeSlotsAreTaken() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		Hatchis hatchis = new Hatchis(welcome);
		hatchis.addHatchi(HatchiUtils.createNewHatchi(welcome, 0, Hatchi.EggType.NORMAL));
		hatchis.addHatchi(HatchiUtils.createNewHatchi(welcome, 0, Hatchi.EggType.NORMAL));

		welcome.findViewById(R.id.textView4).performClick();

		assertEquals(2, new Hatchis(welcome).getHatchis().size());
	}

	@Test
	public void returningPlayerGoesStraightToThePetScreenUnlessANewHatchiIsAsked() {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("welcomeFirstTime", true).commit();
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?fb_object_id=123")).putExtra("COMMAND", 10);

		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class, launch).setup().get();

		assertTrue(welcome.isFinishing());
		Intent next = Started.intentFor(welcome, MainActivity.class);
		assertEquals(10, next.getIntExtra("COMMAND", 0));
		assertEquals("123", next.getStringExtra("fbiddeeplink"));
		assertFalse(next.getBooleanExtra("SHOW_SPLASH_SCREEN", true));

		welcome = Robolectric.buildActivity(WelcomeScreen.class, new Intent().putExtra("COMMAND", 20)
				.putExtra(WelcomeScreen.NEW_HATCHI, true)).setup().get();
		assertFalse(welcome.isFinishing());
		assertNull(Started.intentFor(welcome, MainActivity.class));
		welcome.findViewById(R.id.textView4).performClick();
		assertFalse(Started.intentFor(welcome, MainActivity.class).hasExtra("COMMAND"));
		assertEquals(1, new Hatchis(app).getHatchis().size());
	}

	@Test
	public void backupOfAPlayerWhoSawTheMenuIsRestoredAtStartAndSkipsTheMenu() {
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("BACKUP_PREFS", 0).edit().putBoolean("welcomeFirstTime", true).putInt("CURRENT_BACKGROUND", 5).commit();

		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();

		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(app).getInt("CURRENT_BACKGROUND", 0));
		assertTrue(welcome.isFinishing());
		assertNotNull(Started.intentFor(welcome, MainActivity.class));
	}

	@Test
	public void command9OpensTheUpgradeOnlyWhileTheFreeGameIsUnpaid() {
		Intent command9 = new Intent().putExtra("COMMAND", 9);
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class, command9).setup().get();
		Intent shop = Started.intentFor(welcome, ShopActivity.class);
		assertTrue(shop.getBooleanExtra("BUY_GAME", false));
		assertTrue(shop.getBooleanExtra("FromMainMenu", false));

		PreferenceManager.getDefaultSharedPreferences(welcome).edit().putBoolean("hasPurchased", true).commit();
		welcome = Robolectric.buildActivity(WelcomeScreen.class, command9).setup().get();
		assertFalse(Started.intentFor(welcome, ShopActivity.class).hasExtra("BUY_GAME"));
	}

	@Test
	public void titleFollowsThePurchaseAndWidgetActions4And11RefreshIt() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		TextView title = (TextView) welcome.findViewById(R.id.textView1);
		assertEquals(welcome.getString(R.string.menutitle_free), title.getText().toString());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(welcome);
		prefs.edit().putBoolean("hasPurchased", true).commit();
		widgetAction(welcome, 3);
		assertEquals(welcome.getString(R.string.menutitle_free), title.getText().toString());
		widgetAction(welcome, 4);
		assertEquals(welcome.getString(R.string.menutitle_free_upgraded), title.getText().toString());
		prefs.edit().putBoolean("hasPurchased", false).commit();
		widgetAction(welcome, 11);
		assertEquals(welcome.getString(R.string.menutitle_free), title.getText().toString());
	}

	private static void widgetAction(Context context, int type) {
		// Idling the main looper delivers the broadcast to the open menu before the title is
		// checked.
		context.sendBroadcast(new Intent("com.garmerio.hatchi.WIDGET_ACTION").putExtra("ACTION_TYPE", type));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
