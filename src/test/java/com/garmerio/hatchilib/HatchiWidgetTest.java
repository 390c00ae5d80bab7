/*
 * Places the widget the way a launcher would, then checks the RemoteViews that Robolectric
 * inflates for its id: the pet picture, the six stat bars and the click handlers. Clicks on those
 * views and broadcasts from the test drive the widget, and the app's own broadcasts are counted by
 * action, including the heartbeat, the refresh, and widget actions with their type extra. The paid
 * flag in the default preferences decides whether the bars show values, the light switch responds
 * and the heartbeat animates. startHeartbeat creates HeartService and waits for its first tick,
 * and the after hook destroys that service.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The home-screen widget as a launcher drives it: an id bound to the provider the manifest
 * declares, the platform's update broadcast, clicks on the views the RemoteViews build.
 */
public class HatchiWidgetTest extends HatchiTestCase {

	/**
	 * Action of the broadcast that the animation sends on each frame. Counting it shows whether
	 * the animation is running.
	 */
	private static final String HEARTBEAT = "com.garmerio.hatchi.WIDGET_HEARTBEAT";
	/**
	 * Action of the broadcast that reports a widget action, with an ACTION_TYPE extra read by
	 * actionTypes.
	 */
	private static final String WIDGET_ACTION = "com.garmerio.hatchi.WIDGET_ACTION";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Names the widget provider, both to read its manifest metadata and as the target of the
	 * platform broadcasts.
	 */
	private final ComponentName provider = new ComponentName(app, HatchiWidgetNew.class);
	/**
	 * Set only by startHeartbeat, so the after hook destroys the service only in tests that
	 * started it.
	 */
	private ServiceController<HeartService> heart;

	@After
	public void stopHeartbeat() {
		if (heart != null)
			heart.destroy();
	}

	/**
	 * The unpaid widget shows all six bars at 0 and leaves the light switch without a listener.
	 * Once the purchase is stored and the widget updated, the bars show the hatchi's stats 41 to
	 * 46 in the order that bars reads them, and the switch responds.
	 */
	@Test
	public void placedWidgetShowsThePetAndZeroBarsUntilThePurchase() throws Exception {
		int id = placeWidget(false);

		// The provider's 2x2 cells are 160x200 px upright at this density; the pet is drawn halved.
		Bitmap pet = petBitmap(id);
		assertEquals(80, pet.getWidth());
		assertEquals(100, pet.getHeight());
		assertEquals(List.of(0, 0, 0, 0, 0, 0), bars(id));
		assertFalse(widgetView(id).findViewById(R.id.lightSwitch).hasOnClickListeners());

		prefs().edit().putBoolean("hasPurchased", true).commit();
		MainActivity.updateWidget(app);
		idle();

		assertEquals(List.of(41, 42, 43, 44, 45, 46), bars(id));
		assertTrue(widgetView(id).findViewById(R.id.lightSwitch).hasOnClickListeners());
	}

	/**
	 * The first click puts the hatchi to sleep and reports type 2, and the second wakes it and
	 * reports type 1. Once the hatchi is dead, a click only shows a toast: the hatchi stays awake
	 * and no third action is reported.
	 */
	@Test
	public void lightsSwitchTogglesSleepOrSaysTheHatchiIsDead() throws Exception {
		int id = placeWidget(true);

		click(id, R.id.lightSwitch);
		assertTrue(new Hatchis(app).getCurrentHatchi().mIsSleeping);
		click(id, R.id.lightSwitch);
		assertFalse(new Hatchis(app).getCurrentHatchi().mIsSleeping);
		assertEquals(List.of(2, 1), actionTypes());

		Hatchis hatchis = new Hatchis(app);
		hatchis.getCurrentHatchi().mIsAlive = false;
		hatchis.saveHatchis();
		click(id, R.id.lightSwitch);
		assertEquals("Hatchi is dead.", ShadowToast.getTextOfLatestToast());
		assertFalse(new Hatchis(app).getCurrentHatchi().mIsSleeping);
		assertEquals(List.of(2, 1), actionTypes());
	}

	/**
	 * With the current hatchi removed and the widget updated, the switch reports no action at all.
	 */
	@Test
	public void lightsSwitchDoesNothingOnceNoHatchiIsLeft() throws Exception {
		int id = placeWidget(true);
		new Hatchis(app).removeCurrentHatchi();
		MainActivity.updateWidget(app);
		idle();

		click(id, R.id.lightSwitch);
		assertTrue(actionTypes().isEmpty());
	}

	/**
	 * No hatchi is stored in this test, so the picture built for a 160 by 200 size must show the
	 * start message.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void withNoHatchiThePetPictureSaysTouchToStart() {
		prefs().edit().putBoolean("hasPurchased", true).commit();
		Bitmap picture = Wibble.getBitmap(app, 1, new Point(160, 200));
		// The start message is the only thing drawn, on a picture that starts blank.
		assertFalse(picture.sameAs(Bitmap.createBitmap(160, 200, picture.getConfig())));
	}

	/**
	 * The tweet switch opens the welcome menu with command 10.
	 */
	@Test
	public void tweetSwitchOpensTheMenuWhichPassesCommand10ToThePetScreen() throws Exception {
		int id = placeWidget(false);

		click(id, R.id.animateSwitch);
		Intent toMenu = shadowOf(app).getNextStartedActivity();
		assertEquals(WelcomeScreen.class.getName(), toMenu.getComponent().getClassName());
		assertEquals(10, toMenu.getIntExtra("COMMAND", 0));

		// A returning player: the menu has been shown before, so it goes straight on.
		prefs().edit().putBoolean("welcomeFirstTime", true).commit();
		// The loop skips any other activities the menu starts until it reaches the pet screen,
		// which must receive the same command.
		WelcomeScreen menu = Robolectric.buildActivity(WelcomeScreen.class, toMenu).setup().get();
		Intent next;
		do
			next = shadowOf(menu).getNextStartedActivity();
		while (!MainActivity.class.getName().equals(next.getComponent().getClassName()));
		assertEquals(10, next.getIntExtra("COMMAND", 0));
	}

	/**
	 * After two seconds the heartbeat has fired once and the picture has changed. After four it
	 * has fired twice and shows the first picture again, so the paid animation alternates between
	 * two frames.
	 */
	@Test
	public void heartbeatAnimatesAPaidWidgetEveryTwoSeconds() throws Exception {
		int id = placeWidget(true);
		startHeartbeat();

		Bitmap frame = petBitmap(id);
		idleFor(2);
		assertEquals(1, count(HEARTBEAT));
		Bitmap other = petBitmap(id);
		assertNotEquals(frame, other);
		idleFor(2);
		assertEquals(2, count(HEARTBEAT));
		assertEquals(frame, petBitmap(id));
	}

	/**
	 * The unpaid widget is refreshed, but over four seconds no heartbeat fires and the picture
	 * stays the same.
	 */
	@Test
	public void heartbeatUpdatesAnUnpaidWidgetWithoutAnimating() throws Exception {
		int id = placeWidget(false);
		startHeartbeat();

		assertTrue(count("com.garmerio.hatchi.WIDGET_REFRESH") > 0);
		Bitmap frame = petBitmap(id);
		idleFor(4);
		assertEquals(0, count(HEARTBEAT));
		assertEquals(frame, petBitmap(id));
	}

	/**
	 * One heartbeat fires before the delete. Without a stop, four more seconds would bring the
	 * count to three, so a count still at one after the delete shows that the animation stopped.
	 * The animate setting is cleared, which the true default of the read would not hide, and the
	 * app is told with an action of type 3.
	 */
	@Test
	public void deletingTheWidgetStopsItsAnimationAndTellsTheApp() throws Exception {
		int id = placeWidget(true);
		startHeartbeat();
		// The animate setting on, as the widget's animate switch stored it: only then does the
		// provider stop the animation when a widget is deleted.
		prefs().edit().putBoolean("animate_widget_pref", true).commit();
		idleFor(2);
		assertEquals(1, count(HEARTBEAT));

		// The platform tells the provider of the deleted id, then that its last widget is gone.
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(provider));
		idleFor(4);

		assertEquals(1, count(HEARTBEAT));
		assertFalse(prefs().getBoolean("animate_widget_pref", true));
		assertEquals(List.of(3), actionTypes());
	}

	@Test
	public void aWidgetPlacedWhileThePetScreenIsUpStartsItsAnimation() throws Exception {
		int id = placeWidget(true);
		Robolectric.buildActivity(MainActivity.class).setup();

		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(provider));
		Bitmap frame = petBitmap(id);
		idleFor(2);

		assertEquals(1, count(HEARTBEAT));
		assertNotEquals(frame, petBitmap(id));
		HeartService.widgetAnimateStop(app);
	}

	/**
	 * The notification redraws the widget from the saved hatchi, so the hunger bar, first in the
	 * order that bars reads them, drops to 0.
	 */
	@Test
	public void notificationRedrawsThePlacedWidget() throws Exception {
		int id = placeWidget(true);

		Hatchis hatchis = new Hatchis(app);
		hatchis.getCurrentHatchi().mHunger = 0;
		hatchis.saveHatchis();
		HeartService.showNotification(app, ActionType.HUNGRY, hatchis.getCurrentHatchi());
		idle();

		assertEquals(0, bars(id).get(0).intValue());
	}

	/** A hatched hatchi (the pet screen hatches the new egg) with stats 41..46. */
	private void addHatchi() {
		// Saving after the changes writes the stat values and the hatched state back to storage,
		// which is where the widget reads them.
		Hatchis hatchis = new Hatchis(app);
		hatchis.addHatchi(HatchiUtils.createNewHatchi(app, 0, Hatchi.EggType.NORMAL));
		Hatchi hatchi = hatchis.getCurrentHatchi();
		hatchi.mIsEgg = false;
		hatchi.mIsHatching = false;
		hatchi.mIsAlive = true;
		hatchi.mHunger = 41;
		hatchi.mHygiene = 42;
		hatchi.mEnergy = 43;
		hatchi.mHappy = 44;
		hatchi.mSmarts = 45;
		hatchi.mActive = 46;
		hatchis.saveHatchis();
	}

	/**
	 * Places a widget for a hatchi, on the bought game or not, as a launcher does: binds an id to
	 * the provider info the manifest's receiver names, then sends the provider the first update.
	 */
	private int placeWidget(boolean paid) throws Exception {
		addHatchi();
		prefs().edit().putBoolean("hasPurchased", paid).commit();
		// Reads the provider's XML from the metadata of the manifest receiver that names it, which
		// is the same file a launcher uses.
		XmlResourceParser xml = app.getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA)
				.loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// Skips the document start and anything else before the root element, whose attributes are
		// read next.
		while (xml.next() != XmlPullParser.START_TAG)
			;
		assertEquals("appwidget-provider", xml.getName());
		// The attributes come back in the order of this array, which is why they are read at
		// indexes 0 to 2.
		TypedArray a = app.getResources().obtainAttributes(Xml.asAttributeSet(xml),
				new int[] { android.R.attr.minWidth, android.R.attr.minHeight, android.R.attr.initialLayout });
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		// Converts the declared sizes to pixels at the test's density. A missing attribute gives
		// 0.
		info.minWidth = a.getDimensionPixelSize(0, 0);
		info.minHeight = a.getDimensionPixelSize(1, 0);
		info.initialLayout = a.getResourceId(2, 0);
		a.recycle();
		int id = 1;
		// Binds id 1 to the provider info, so the update that follows has a widget to render and
		// getViewFor can return it.
		shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(id, info);
		app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		// Delivers the update broadcast. The assertion then fails unless the provider set views
		// for the id.
		idle();
		assertNotNull(widgetView(id));
		return id;
	}

	/** Creates the heartbeat service and waits for the first tick its timer runs at once. */
	private void startHeartbeat() throws InterruptedException {
		// Only create runs, which starts the service's timer. Robolectric does not call
		// onStartCommand for this service here.
		heart = Robolectric.buildService(HeartService.class).create();
		// The first tick runs off the main thread. The test waits until the backup time has been
		// stored and no thread is running HeartService code, and then idles the main looper so the
		// updates posted by the tick are applied.
		while (!prefs().contains("LAST_BACKUP") || tickRunning())
			Thread.sleep(10);
		idle();
	}

	/**
	 * Checks the stacks of all live threads. A prefix match on the class name also catches
	 * HeartService's nested and anonymous classes.
	 */
	private static boolean tickRunning() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				if (frame.getClassName().startsWith(HeartService.class.getName()))
					return true;
		return false;
	}

	private View widgetView(int id) {
		return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id);
	}

	private Bitmap petBitmap(int id) {
		return ((BitmapDrawable) ((ImageView) widgetView(id).findViewById(R.id.petWidget)).getDrawable()).getBitmap();
	}

	/**
	 * Reads the progress of the six bars in the order hunger, hygiene, energy, happy, smarts,
	 * active.
	 */
	private List<Integer> bars(int id) {
		List<Integer> values = new ArrayList<>();
		for (int bar : new int[] { R.id.hungerBar, R.id.hygieneBar, R.id.energyBar, R.id.happyBar, R.id.smartsBar, R.id.activeBar })
			values.add(((ProgressBar) widgetView(id).findViewById(bar)).getProgress());
		return values;
	}

	private void click(int id, int view) {
		widgetView(id).findViewById(view).performClick();
		idle();
	}

	/**
	 * Counts every broadcast sent through the application, the test's own included, whose action
	 * matches.
	 */
	private int count(String action) {
		int n = 0;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (action.equals(sent.getAction()))
				n++;
		return n;
	}

	/**
	 * Gives the type extra of each widget action broadcast in the order they were sent, with 0
	 * when the extra is absent.
	 */
	private List<Integer> actionTypes() {
		List<Integer> types = new ArrayList<>();
		for (Intent sent : shadowOf(app).getBroadcastIntents())
			if (WIDGET_ACTION.equals(sent.getAction()))
				types.add(sent.getIntExtra("ACTION_TYPE", 0));
		return types;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private static void idle() {
		// Runs only the main-looper work that is due now, without moving the clock. Timed ticks
		// therefore need idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
