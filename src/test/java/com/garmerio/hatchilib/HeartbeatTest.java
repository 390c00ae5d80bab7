/*
 * Robolectric tests of the background heartbeat. Each tick is checked to age the current hatchi,
 * lower its stats, cause messes and sickness, back up preferences and post notifications, and
 * missed time is checked to be replayed as ticks at catch-up and at boot. Pets are saved through
 * Hatchis and reloaded with stored after each step, so assertions read stored state. Tests that
 * drive timerTask by hand call startTicking first, since it creates the service and waits for its
 * first tick. stopService destroys the service and restores the static tick period that
 * startTicking and missTicks use.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.List;

public class HeartbeatTest extends HatchiTestCase {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private ServiceController<HeartService> service;

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
		// timespeed is static, so the slow period set by startTicking would otherwise stay in
		// force for later tests in the same JVM.
		HeartService.timespeed = 10000;
	}

	private Hatchi addLiveHatchi(long age) {
		Hatchis hatchis = new Hatchis(context);
		Hatchi h = HatchiUtils.createNewHatchi(context, age, Hatchi.EggType.NORMAL);
		h.mIsEgg = false;
		h.mIsAlive = true;
		hatchis.addHatchi(h);
		return h;
	}

	private static Hatchi stored(Context c) {
		return new Hatchis(c).getCurrentHatchi();
	}

	/** Starts the service with one slow tick, waits for its first tick, and returns it. */
	private HeartService startTicking() throws InterruptedException {
		// One hour per tick, so no second tick fires during a test and every later tick comes from
		// calling timerTask.run directly.
		HeartService.timespeed = 3600000;
		service = Robolectric.buildService(HeartService.class).create();
		// The first tick runs off the test thread, and the LAST_BACKUP key appearing is taken as
		// the sign that it has run. The key is polled every 50 ms for at most 100 rounds, about
		// five seconds.
		for (int i = 0; i < 100 && !prefs.contains("LAST_BACKUP"); i++)
			Thread.sleep(50);
		// Runs work the tick posted to the main looper, such as the notification, before the test
		// inspects it.
		shadowOf(Looper.getMainLooper()).idle();
		return service.get();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@Test
	public void aTickAgesTheHatchiMakesItPooAndBacksUpThePreferences() throws Exception {
		addLiveHatchi(0);
		Hatchis hatchis = new Hatchis(context);
		// Setting the counter to the poo threshold makes the first tick produce a mess, and the
		// count is expected to read 1 afterwards.
		hatchis.getCurrentHatchi().mPooCount = Constants.kPoopFrequency;
		hatchis.saveHatchis();
		prefs.edit().putString("usersfirstnamefb", "Sam").commit();

		startTicking();

		Hatchi h = stored(context);
		assertTrue(h.mIsPood);
		assertEquals(1, h.mPooCount);
		// Age 0 plus the single startup tick gives a lifetime of 1.
		assertEquals(1, h.mLifeTime);
		assertEquals("Sam", context.getSharedPreferences("BACKUP_PREFS", 0).getString("usersfirstnamefb", null));
		Notification poo = notifications().get(0);
		assertEquals(String.format(context.getString(R.string.ive_made_a_mess_personalised), "Sam", h.mName),
				poo.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void statsFallAtTheirOwnRatesAndASickHatchiDiesAfterTheSickCount() throws Exception {
		addLiveHatchi(0);
		HeartService heart = startTicking();
		// Starting at 1 gives 29 manual ticks, 30 with the startup tick. Hunger and happiness each
		// fall from 50 to 49, while hygiene stays at 50.
		for (int i = 1; i < 30; i++)
			heart.timerTask.run();
		Hatchi h = stored(context);
		assertEquals(49, h.mHunger);
		assertEquals(49, h.mHappy);
		assertEquals(50, h.mHygiene);

		Hatchis hatchis = new Hatchis(context);
		// The sick count is past its limit and the death count is at its limit, so one more tick
		// must both mark the hatchi sick and kill it, announced by a PET_DEATH broadcast.
		hatchis.getCurrentHatchi().mSickCount = Constants.kSickCounter + 1;
		hatchis.getCurrentHatchi().mDeathCount = Constants.kDeathCounter;
		hatchis.saveHatchis();
		heart.timerTask.run();
		h = stored(context);
		assertTrue(h.mIsSick);
		assertFalse(h.mIsAlive);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "PET_DEATH".equals(i.getAction())));
	}

	@Test
	public void aTimerRebuiltAfterTwoHoursTicksNextOnlyAPeriodLater() throws Exception {
		addLiveHatchi(0);
		HeartService heart = startTicking();
		Field built = HeartService.class.getDeclaredField("lastSystemTime");
		built.setAccessible(true);
		// Pretends the timer was built three hours ago, past the two hours in the test name.
		built.setLong(heart, System.currentTimeMillis() - 3 * 3600000L);
		// The private hungerRate field is read as the tick counter this test checks.
		Field ticks = HeartService.class.getDeclaredField("hungerRate");
		ticks.setAccessible(true);

		heart.timerTask.run();
		Thread.sleep(2000);
		// 2 counts the startup tick plus the manual run. The timer, with its one-hour period, must
		// not have ticked again during the two-second sleep.
		assertEquals(2, ticks.getInt(heart));
	}

	@Test
	public void noNotificationWhileThePetScreenIsInFrontOrWhenSwitchedOff() {
		Hatchi h = addLiveHatchi(0);
		// Each call meets one blocking condition: first the pet screen in front, then the
		// notifications preference switched off. Neither call may post.
		MainActivity.isForeground = true;
		HeartService.showNotification(context, ActionType.HUNGRY, h);
		MainActivity.isForeground = false;
		prefs.edit().putBoolean("prefs_notifications_on", false).commit();
		HeartService.showNotification(context, ActionType.HUNGRY, h);
		assertTrue(notifications().isEmpty());
	}

	private void missTicks(long ticks) {
		Hatchis hatchis = new Hatchis(context);
		// Moving the last heartbeat back by that many whole periods makes catchupTime see exactly
		// that many missed ticks.
		hatchis.getCurrentHatchi().mHeartTime = System.currentTimeMillis() - ticks * HeartService.timespeed;
		hatchis.saveHatchis();
		MainActivity.catchupTime(context, false, 0);
	}

	@Test
	public void catchingUpAppliesTheMissedTicksAndEvolves() {
		addLiveHatchi(0);
		Hatchis hatchis = new Hatchis(context);
		hatchis.getCurrentHatchi().mSmarts = 100;
		hatchis.saveHatchis();

		missTicks(300);
		Hatchi h = stored(context);
		assertEquals(300, h.mLifeTime);
		// With 300 ticks and integer division, hunger is 50 - 300/30 = 40 and smarts is 100 -
		// 300/33 = 91, so smarts drops one point per 33 ticks.
		assertEquals(50 - 300 / 30, h.mHunger);
		assertEquals(100 - 300 / 33, h.mSmarts);
		assertFalse(h.mIsPood);

		// Missing the whole baby-to-child span on top of the first 300 ticks drains hunger to 0,
		// leaves a mess and moves the pet to the child stage.
		missTicks(Constants.kBabyToChildTime);
		h = stored(context);
		assertTrue(h.mIsPood);
		assertEquals(0, h.mHunger);
		assertEquals(Constants.STATE_CHILD, h.mState);
	}

	@Test
	public void bootCatchesUpAndStartsTheHeartbeat() {
		addLiveHatchi(0);
		Hatchis hatchis = new Hatchis(context);
		// This is the same 300-tick gap as in the catch-up test, so a lifetime of 300 shows that
		// the receiver replayed it.
		hatchis.getCurrentHatchi().mHeartTime = System.currentTimeMillis() - 300 * HeartService.timespeed;
		hatchis.saveHatchis();

		new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(300, stored(context).mLifeTime);
		assertEquals(HeartService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void achievementsCompletedAwayAreReplayedWhenThePetScreenComesBack() {
		addLiveHatchi(0);
		Achievements.completeAchievement(context, Achievements.REACH_TEEN);
		assertEquals(1, prefs.getInt("NUM_ACHIEVEMENTS_PENDING", 0));
		// Cleared so the later search sees only broadcasts sent while the pet screen opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

		Robolectric.buildActivity(MainActivity.class).setup();

		// A default of -1 makes a missing key fail the check, so the count must be stored as 0.
		assertEquals(0, prefs.getInt("NUM_ACHIEVEMENTS_PENDING", -1));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> Achievements.ACHIEVEMENT_COMPLETE.equals(i.getAction())
						&& i.getIntExtra(Achievements.ACHIEVEMENT_NAME, -1) == Achievements.REACH_TEEN.mId));
	}
}
