/*
 * Tests tweeting from the sanctuary and from the pet screen against a TwitterServer that twitter4j
 * is pointed at. The test plays the system and the browser: it builds each started activity from
 * its intent, fetches the authorize page over HTTP, and hands the redirect's callback back to the
 * sign-in screen. Background work is awaited with waitFor, which polls a condition while idling
 * the main looper. Each case checks what the server recorded in statuses, the OAuth tokens saved
 * in default preferences, the toast shown and the coin balance, which is 100 when nothing is paid
 * and rises by 50 for each sent tweet.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.garmerio.hatchilib.shop.ShopActivity;
import com.twitter.TwitterServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * Tweets through the sign-in screen, twitter4j and the stand-in Twitter server on this machine.
 */
public class TwitterTest extends HatchiTestCase {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private ActivityController<SanctuaryActivity_2> sanctuary;
	/**
	 * One server for the whole run, on the port the build gave twitter4j's properties (see the
	 * pom): twitter4j builds the authorize page's URL from a configuration it reads once.
	 */
	private static TwitterServer twitter;

	@Before
	public void startTwitter() throws Exception {
		// The static server outlives each test instance, so only the first test starts it. The
		// port comes from the twitter4j.restBaseURL system property when that is set; otherwise 0
		// is passed.
		if (twitter == null) {
			String rest = System.getProperty("twitter4j.restBaseURL");
			twitter = TwitterServer.start(rest == null ? 0 : URI.create(rest).getPort());
			twitter.pointTwitter4jHere();
		}
		// Called before every test, the first one included, so each case starts from the server's
		// reset state.
		twitter.reset();
	}

	@After
	public void stopTheAnimationClock() {
		if (sanctuary != null)
			sanctuary.pause();
	}

	/** Idles the main looper until the background work has brought the condition about. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Fails with "timed out" after 10 seconds. Each round sleeps 10 ms so background threads
		// can progress, then idles the main looper so whatever they posted, such as toasts and
		// coin credits, actually runs.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private SanctuaryActivity_2 sanctuaryOf(String name) {
		// Creates and releases a hatchi so the sanctuary has a pet to show; the activity is then
		// built without an intent.
		Hatchi h = HatchiUtils.createNewHatchi(context, 0, Hatchi.EggType.NORMAL);
		h.mName = name;
		new Hatchis(context).addHatchi(h);
		MainActivity.releasePet(context);
		sanctuary = Robolectric.buildActivity(SanctuaryActivity_2.class).setup();
		return sanctuary.get();
	}

	/** Twitter button, the text edited in the dialog, Send. */
	private static void tweetFrom(SanctuaryActivity_2 s, String text) {
		s.findViewById(R.id.twitter).performClick();
		// Takes the latest dialog to be the one the Twitter button opened, replaces its edit_text
		// and presses the positive button to send.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private void signedInEarlier() {
		// Writes the token pair the server issued directly under the preference keys the app fills
		// after signing in, so the app behaves as already signed in.
		String[] token = twitter.signIn();
		prefs.edit().putString("oauth_token", token[0]).putString("oauth_token_secret", token[1]).commit();
	}

	/**
	 * Plays the system and the browser: starts the sign-in screen the app asked for, opens the
	 * authorize page it sends the browser to, and delivers the callback the page redirects to.
	 * Returns that callback.
	 */
	private Uri signInFrom(Activity screen) throws Exception {
		ActivityController<PrepareRequestTokenActivity> signIn = signInScreenFrom(screen);
		HttpURLConnection page = (HttpURLConnection) new URL(authorizePage.toString()).openConnection();
		// Redirects are not followed, so the 302's Location header, which is the app's callback
		// URI, can be read and delivered to the sign-in screen as a VIEW intent, as a browser
		// would. The method then waits until that screen finishes.
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		signIn.newIntent(new Intent(Intent.ACTION_VIEW, callback));
		waitFor(() -> signIn.get().isFinishing());
		return callback;
	}

	/** The page the sign-in screen last sent the browser to. */
	private Uri authorizePage;

	/** The sign-in screen the app started, once it has sent the browser to the authorize page. */
	private ActivityController<PrepareRequestTokenActivity> signInScreenFrom(Activity screen) throws Exception {
		// Waits until the app's background work has started an activity, builds the sign-in screen
		// from that intent, then waits again until the screen has started a VIEW intent whose data
		// is the authorize page.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		ActivityController<PrepareRequestTokenActivity> signIn = Robolectric.buildActivity(PrepareRequestTokenActivity.class,
				Started.intentFor(screen, PrepareRequestTokenActivity.class)).setup();
		waitFor(() -> shadowOf(signIn.get()).peekNextStartedActivity() != null);
		Intent browser = shadowOf(signIn.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		authorizePage = browser.getData();
		return signIn;
	}

	private static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> ShadowToast.showedToast(text));
	}

	/** The sanctuary's toast for a sent tweet. */
	private String sent() {
		// The sanctuary's toast is the Tweet_sent string followed by " !"; the pet-screen case
		// waits for the bare Tweet_sent string instead.
		return context.getString(R.string.Tweet_sent) + " !";
	}

	@Test
	public void firstTweetFromTheSanctuarySignsInThenPostsTheEditedTextForCoins() throws Exception {
		SanctuaryActivity_2 s = sanctuaryOf("Pip");
		tweetFrom(s, "Pip is free!");
		Uri callback = signInFrom(s);
		waitForToast(sent());

		assertEquals(Constants.OAUTH_CALLBACK_URL_SANC, callback.getScheme() + "://" + callback.getHost());
		assertTrue(prefs.getString("oauth_token", "").startsWith("access-"));
		assertTrue(prefs.getString("oauth_token_secret", "").startsWith("access-secret-"));
		assertEquals(Collections.singletonList("Pip is free!"), twitter.statuses);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(150, ShopActivity.getCoins(context));
	}

	@Test
	public void aSignedInUserTweetsWithoutSigningInAgain() throws Exception {
		signedInEarlier();
		SanctuaryActivity_2 s = sanctuaryOf("Pip");
		tweetFrom(s, "Pip again");
		waitFor(() -> twitter.statuses.size() == 1);
		waitFor(() -> ShopActivity.getCoins(context) == 150);
		tweetFrom(s, "and again");
		waitFor(() -> twitter.statuses.size() == 2);
		// Each sent tweet pays once its result is back on the main thread
		waitFor(() -> ShopActivity.getCoins(context) >= 200);

		// Drains every intent the sanctuary started and confirms that none was for the sign-in
		// screen.
		assertNull(Started.intentFor(s, PrepareRequestTokenActivity.class));
		assertEquals(Arrays.asList("Pip again", "and again"), twitter.statuses);
		assertEquals(200, ShopActivity.getCoins(context));
	}

	@Test
	public void aStatusTheServerRefusesShowsTheBannedToastAndPaysNothing() throws Exception {
		signedInEarlier();
		twitter.refuseStatuses = true;
		tweetFrom(sanctuaryOf("Pip"), "Pip is free!");
		waitForToast(context.getString(R.string.tweet_banned));

		assertTrue(twitter.statuses.isEmpty());
		assertEquals(100, ShopActivity.getCoins(context));
	}

	@Test
	public void aSignInRefusedOnThePageOrWithAVerifierTheServerDidNotIssueTweetsNothing() throws Exception {
		SanctuaryActivity_2 s = sanctuaryOf("Pip");
		tweetFrom(s, "Pip is free!");
		ActivityController<PrepareRequestTokenActivity> signIn = signInScreenFrom(s);
		signIn.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.OAUTH_CALLBACK_URL_SANC + "?denied=token")));
		assertTrue(signIn.get().isFinishing());
		assertNull(ShadowToast.getLatestToast());

		tweetFrom(s, "Pip is free!");
		ActivityController<PrepareRequestTokenActivity> again = signInScreenFrom(s);
		again.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.OAUTH_CALLBACK_URL_SANC + "?oauth_verifier=forged")));
		waitForToast(context.getString(R.string.no_tweet));

		assertTrue(again.get().isFinishing());
		assertNull(prefs.getString("oauth_token", null));
		assertTrue(twitter.statuses.isEmpty());
		assertEquals(100, ShopActivity.getCoins(context));
	}

	@Test
	public void thePetScreensCommand10TweetsTheCurrentHatchiAfterSigningIn() throws Exception {
		// The hatchi is made hatched and alive before the pet screen opens with COMMAND_TWITTER.
		// The posted status is twitter_msg filled with the hatchi's name, and the callback uses
		// OAUTH_CALLBACK_URL rather than the sanctuary's.
		Hatchi h = HatchiUtils.createNewHatchi(context, 0, Hatchi.EggType.NORMAL);
		h.mIsEgg = false;
		h.mIsHatching = false;
		h.mIsAlive = true;
		new Hatchis(context).addHatchi(h);
		MainActivity pet = Robolectric.buildActivity(MainActivity.class,
				new Intent(context, MainActivity.class).putExtra("COMMAND", Constants.COMMAND_TWITTER)).setup().get();
		Uri callback = signInFrom(pet);
		waitForToast(context.getString(R.string.Tweet_sent));

		assertEquals(Constants.OAUTH_CALLBACK_URL, callback.getScheme() + "://" + callback.getHost());
		assertEquals(Collections.singletonList(context.getString(R.string.twitter_msg, h.mName)), twitter.statuses);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(150, ShopActivity.getCoins(context));
	}
}
