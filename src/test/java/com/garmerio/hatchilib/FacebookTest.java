/*
 * Drives the app's Facebook features through its own screens and checks what reaches the Facebook
 * SDK as recorded in FacebookState: logins, shares, Open Graph posts and app requests.
 * FacebookState is reset before and after every test. Screens are built with Robolectric, and
 * dialogs are looked up by fragment tag after the main looper has run for a second. Most tests
 * either start logged out and log in through a dialog button, or set an access token up front with
 * logIn. They then check the recorded share or post, the stored preferences and the coin balance.
 * Each coin check is written as a starting 100 plus the reward paid.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookState;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.garmerio.hatchilib.shop.InventoryFragment;
import com.garmerio.hatchilib.shop.InventoryItem;
import com.garmerio.hatchilib.shop.ShopActivity;
import com.garmerio.hatchilib.shop.ShopItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Arrays;

public class FacebookTest extends HatchiTestCase {

	/**
	 * The application context that every screen and helper in these tests shares.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * The default shared preferences, where these tests read the stored first name, coin balance
	 * and inventory slots.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * Runs both before and after each test, so recorded logins, shares, posts and requests never
	 * carry over between tests in either direction.
	 */
	@Before
	@After
	public void signedOutWithNothingShared() {
		FacebookState.reset();
		// The share takes a screenshot to the external storage, as on a phone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Runs one second of main-looper time, so posted work, fragment commits and delayed dialog
	 * shows finish before the test looks for their results.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Stores a hatched, living hatchi under the given name, so screens that need a current pet can
	 * open. It returns the instance so tests can compare shared fields with its trait, age and
	 * food.
	 */
	private Hatchi addHatchi(String name) {
		Hatchi h = HatchiUtils.createNewHatchi(context, 0, Hatchi.EggType.NORMAL);
		h.mIsEgg = false;
		h.mIsAlive = true;
		h.mName = name;
		new Hatchis(context).addHatchi(h);
		return h;
	}

	/**
	 * Logs in without going through a dialog, by setting an access token for FacebookState's user
	 * with both the profile and publish permissions.
	 */
	private static void logIn() {
		AccessToken.setCurrentAccessToken(new AccessToken(FacebookState.user.id,
				Arrays.asList("public_profile", "publish_actions")));
	}

	/**
	 * Idles first, so a dialog shown by the preceding click has been committed before the fragment
	 * manager is searched. The result is null when no fragment carries the tag.
	 */
	private static DialogFragment dialog(FragmentActivity host, String tag) {
		idle();
		return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/**
	 * The click's effects, such as a login or a share, run during the idle that follows it.
	 */
	private static void click(DialogFragment dialog, int id) {
		dialog.getView().findViewById(id).performClick();
		idle();
	}

	/**
	 * Opens the Facebook dialog from the pet screen. The logged-out and logged-in states use
	 * different fragment classes under the same tag.
	 */
	private static DialogFragment openFacebook(MainActivity pet) {
		pet.findViewById(R.id.button_facebook).performClick();
		return dialog(pet, "facebook");
	}

	/**
	 * Fails unless exactly one share was recorded, then returns the Open Graph object stored under
	 * the hatchi key. The cast fails if that share was a plain link.
	 */
	private static ShareOpenGraphObject sharedHatchi() {
		assertEquals(1, FacebookState.shares.size());
		return ((ShareOpenGraphContent) FacebookState.shares.get(0).content).getAction().getObject("hatchi");
	}

	/**
	 * Reads the balance from the app's own coin store, so each check sees what the shop would
	 * show.
	 */
	private static int coins() {
		return ShopActivity.getCoins(RuntimeEnvironment.getApplication());
	}

	/**
	 * One login through the logged-out dialog. Reopening the dialog then shows the logged-in
	 * fragment, which greets the user by first name and stores that name. Logging out clears the
	 * token and leaves an empty string under the name key; because the check reads with a null
	 * default, it would fail if the key were removed instead.
	 */
	@Test
	public void petScreenLogsInGreetsByFirstNameAndLogsOut() {
		addHatchi("Pip");
		MainActivity pet = Robolectric.buildActivity(MainActivity.class).setup().get();

		DialogFragment loggedOut = openFacebook(pet);
		assertTrue(loggedOut instanceof FacebookUnauthenticatedDialogFragment);
		click(loggedOut, R.id.button_login_to_facebook);
		assertNotNull(AccessToken.getCurrentAccessToken());

		DialogFragment loggedIn = openFacebook(pet);
		assertTrue(loggedIn instanceof FacebookAuthenticatedDialogFragment);
		assertEquals("Welcome, Pat!", ((TextView) loggedIn.getView().findViewById(R.id.textview_welcome)).getText().toString());
		assertEquals("Pat", prefs.getString("usersfirstnamefb", ""));

		click(loggedIn, R.id.button_log_out);
		assertNull(AccessToken.getCurrentAccessToken());
		assertEquals("", prefs.getString("usersfirstnamefb", null));
	}

	/**
	 * The shared age is the hatchi's life time divided by one day using integer division, so a
	 * partial day is dropped. The photo is a screenshot, which needs the external storage that
	 * setup mounts. Posting pays 100 coins.
	 */
	@Test
	public void sharingTheHatchiPostsItsPictureAndDetailsAndPaysTheFreeCoins() {
		Hatchi h = addHatchi("Pip");
		logIn();
		MainActivity pet = Robolectric.buildActivity(MainActivity.class).setup().get();

		click(openFacebook(pet), R.id.button_post_hatchi);

		ShareOpenGraphObject shared = sharedHatchi();
		assertEquals("Pip", shared.getString("og:title"));
		assertEquals(h.mTrait, shared.getString("hatchiapp:px_trait"));
		assertEquals(pet.getString(R.string.days_old, h.mLifeTime / Constants.oneDay), shared.getString("hatchiapp:px_age"));
		assertEquals(h.mLoveFood, shared.getString("hatchiapp:px_favourite_food"));
		assertEquals(HatchiUtils.getZodiacSign(h, pet), shared.getString("hatchiapp:px_starsign"));
		assertNotNull(((ShareOpenGraphContent) FacebookState.shares.get(0).content).getAction().getPhoto("image").getBitmap());
		assertEquals(100 + 100, coins());
	}

	/**
	 * The shop opens on its buy-coins page. Tapping the share row while logged out starts a login.
	 */
	@Test
	public void theFreeCoinsShareRowLogsInThenSharesWithoutASecondTap() {
		addHatchi("Pip");
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, new Intent(context, ShopActivity.class).putExtra("BUY_COINS", true)).setup().get();
		// The first free-coins row follows its heading (the rows' ids are replaced by 1..4).
		View heading = shop.findViewById(R.id.title2);
		ViewGroup rows = (ViewGroup) heading.getParent();
		rows.getChildAt(rows.indexOfChild(heading) + 1).performClick();
		// Builds the pet screen from the intent the shop started. It is there that the login
		// completes and the hatchi is shared, with no further tap.
		Robolectric.buildActivity(MainActivity.class, Started.intentFor(shop, MainActivity.class)).setup();
		idle();

		assertNotNull(AccessToken.getCurrentAccessToken());
		assertEquals("Pip", sharedHatchi().getString("og:title"));
		assertEquals(100 + 100, coins());
	}

	/**
	 * Starting the pet screen with the like command opens the page in a view intent and pays 500
	 * coins.
	 */
	@Test
	public void likingOpensThePageAndPaysOnlyOnce() {
		addHatchi("Pip");
		logIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(context, MainActivity.class).putExtra("COMMAND", Constants.COMMAND_FACEBOOK_LIKE)).setup();
		MainActivity pet = controller.get();
		Intent page = shadowOf(pet).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.facebook.com/hatchiapp/", page.getDataString());
		assertEquals(100 + 500, coins());

		// A second like command delivered to the running screen pays nothing more, and the
		// Facebook dialog no longer shows the like button.
		controller.newIntent(new Intent(context, MainActivity.class).putExtra("COMMAND", Constants.COMMAND_FACEBOOK_LIKE));
		assertEquals(100 + 500, coins());
		assertEquals(View.GONE, openFacebook(pet).getView().findViewById(R.id.button_like).getVisibility());
	}

	/**
	 * After the pet is released, the sanctuary shares a link built from the hatchi's type and a
	 * text naming it. The share happens as part of the login, with no second tap, and pays 100
	 * coins.
	 */
	@Test
	public void aReleasedHatchiIsSharedFromTheSanctuaryRightAfterLoggingIn() {
		Hatchi h = addHatchi("Pip");
		MainActivity.releasePet(context);
		ActivityController<SanctuaryActivity_2> controller = Robolectric.buildActivity(SanctuaryActivity_2.class).setup();
		SanctuaryActivity_2 sanctuary = controller.get();

		sanctuary.findViewById(R.id.facebook).performClick();
		click(dialog(sanctuary, ""), R.id.button_login_to_facebook);

		ShareLinkContent shared = (ShareLinkContent) FacebookState.shares.get(0).content;
		assertEquals(MainActivity.getWildHatchiImageLink(h.mType), shared.getImageUrl().toString());
		assertTrue(shared.getContentDescription().contains("Pip"));
		assertEquals(100 + 100, coins());
		controller.pause();
	}

	/**
	 * Opens the settings list from the Facebook dialog and clicks the entry at the given index.
	 * The tests use index 0 before checking achievement posts and index 1 before checking purchase
	 * posts.
	 */
	private static void turnOffSetting(MainActivity pet, int which) {
		click(openFacebook(pet), R.id.button_fb_settings);
		ListView choices = ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getListView();
		choices.performItemClick(choices.getAdapter().getView(which, null, choices), which, which);
	}

	/**
	 * The first achievement is posted to the achievements path with its localized name. Once the
	 * setting is off, a second achievement adds no post, so the count stays at one.
	 */
	@Test
	public void achievementsArePostedUntilTheirSettingIsTurnedOff() {
		addHatchi("Pip");
		logIn();
		MainActivity pet = Robolectric.buildActivity(MainActivity.class).setup().get();

		Achievements.completeAchievement(pet, Achievements.REACH_TEEN);
		idle();
		assertEquals(1, FacebookState.posts.size());
		assertEquals("me/achievements", FacebookState.posts.get(0).path);
		assertEquals(pet.getString(R.string.fb_achievement_reach_teen), FacebookState.posts.get(0).params.get("achievement"));

		turnOffSetting(pet, 0);
		Achievements.completeAchievement(pet, Achievements.REACH_ADULT);
		idle();
		assertEquals(1, FacebookState.posts.size());
	}

	/**
	 * Taps the icon inside the category's view, which switches the shop to that category's list.
	 */
	private static void openCategory(ShopActivity shop, int category) {
		shop.findViewById(category).findViewById(R.id.imageview_shop_page_icon).performClick();
		idle();
	}

	/**
	 * Builds the first row itself so it can read the ShopItem stored as the row's tag. It clicks
	 * the row, confirms the purchase in the alert, and returns the Facebook item id that the buy
	 * post must carry.
	 */
	private static String buyFirstFood(ShopActivity shop) {
		openCategory(shop, R.id.shop_food);
		ListView items = (ListView) shop.findViewById(R.id.listview_items);
		View row = items.getAdapter().getView(0, null, items);
		items.performItemClick(row, 0, 0);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return ((ShopItem) row.getTag()).getInventoryItemFacebookItemId();
	}

	/**
	 * A balance of 10000 covers the purchase. The setting is turned off from a fresh pet screen,
	 * and a new shop is built afterwards, so the second purchase runs with the setting already
	 * off.
	 */
	@Test
	public void boughtItemsArePostedUntilTheirSettingIsTurnedOff() {
		addHatchi("Pip");
		logIn();
		prefs.edit().putInt("COINS", 10000).commit();
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();

		String bought = buyFirstFood(shop);
		assertEquals(1, FacebookState.posts.size());
		assertEquals("me/hatchiapp:buy", FacebookState.posts.get(0).path);
		assertEquals(bought, FacebookState.posts.get(0).params.get("item"));

		turnOffSetting(Robolectric.buildActivity(MainActivity.class).setup().get(), 1);
		shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		buyFirstFood(shop);
		assertEquals(1, FacebookState.posts.size());
	}

	/**
	 * Returns -1 when nothing is stored for the slot, so an empty slot cannot pass for an amount
	 * of 0.
	 */
	private int amountOfSlot(int slot) {
		return prefs.getInt("INV_AMOUNT" + slot, -1);
	}

	/**
	 * The inventory holds one received gift and one bought gift, and the user is logged out.
	 * Tapping the bought gift logs in first and then opens the friend picker.
	 */
	@Test
	public void aGiftFromTheInventoryGoesToTheChosenFriendAfterLoggingIn() {
		addHatchi("Pip");
		InventoryFragment.addGiftToInventory(context, InventoryFragment.XMAS_GIFT_ID, "Robin Friend", "5000123");
		InventoryFragment.addToInventory(context, InventoryFragment.XMAS_GIFT_ID, 1);
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
		openCategory(shop, R.id.shop_inventory);
		ListView inventory = (ListView) shop.findViewById(R.id.list);
		// Rows: presents heading, the received gift, inventory heading, the bought gift.
		inventory.performItemClick(inventory.getAdapter().getView(3, null, inventory), 3, 3);
		idle();

		assertNotNull(AccessToken.getCurrentAccessToken());
		Dialog friends = ShadowDialog.getLatestDialog();
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		assertEquals("Robin Friend", list.getAdapter().getItem(0));
		// Picking the friend sends one request. The bought gift's slot drops to 0 while the
		// received gift's slot keeps its 1, the picker closes, and the bought gift's row becomes
		// the empty-inventory message.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();

		assertEquals(1, FacebookState.sentRequests.size());
		assertEquals(Arrays.asList("1000002"), FacebookState.sentRequests.get(0).to);
		assertEquals("201", FacebookState.sentRequests.get(0).objectId);
		assertEquals(0, amountOfSlot(1));
		assertEquals(1, amountOfSlot(0));
		assertFalse(friends.isShowing());
		assertEquals(shop.getString(R.string.you_do_not_have_any_items_in_your_inventory),
				((InventoryItem) inventory.getAdapter().getItem(3)).name);
	}

	/**
	 * Two requests are waiting. Only the one without another app's namespace is taken: it is added
	 * to the inventory with its item, sender and request id, and deleted, so just the other
	 * request remains.
	 */
	@Test
	public void aGiftRequestOfThisAppLandsInTheInventoryOnceAndIsDeleted() {
		addHatchi("Pip");
		logIn();
		FacebookState.AppRequest gift = FacebookState.receiveRequest("1000002", "A present", "{\"item_id\":201}");
		FacebookState.AppRequest other = FacebookState.receiveRequest("1000003", "Play my game", "{\"item_id\":201}");
		other.appNamespace = "othergame";
		ActivityController<MainActivity> pet = Robolectric.buildActivity(MainActivity.class).setup();
		idle();

		assertEquals(Arrays.asList(other), FacebookState.receivedRequests);
		// The free mystery box is in slot 0.
		assertEquals(2, prefs.getInt("INV_SIZE", 0));
		assertEquals(201, prefs.getInt("INV_ITEM1", 0));
		assertEquals("Robin Friend", prefs.getString("INV_SENDER1", null));
		assertEquals(gift.id, prefs.getString("INV_FBID1", null));

		// Asked again before the delete went through: not added twice.
		FacebookState.receivedRequests.add(gift);
		pet.pause().resume();
		idle();
		assertEquals(2, prefs.getInt("INV_SIZE", 0));
	}

	/**
	 * Finishing the shop with result code 98 makes the pet screen show the dialog tagged
	 * appoftheday. Logging in from that dialog also takes and deletes the waiting gift request.
	 */
	@Test
	public void theAppOfTheDayDialogLogsInAndFetchesGifts() {
		addHatchi("Pip");
		FacebookState.receiveRequest("1000002", "A present", "{\"item_id\":201}");
		MainActivity pet = Robolectric.buildActivity(MainActivity.class).setup().get();
		pet.findViewById(R.id.button_shop).performClick();
		shadowOf(pet).receiveResult(shadowOf(pet).getNextStartedActivityForResult().intent, 98, null);

		DialogFragment appOfTheDay = dialog(pet, "appoftheday");
		assertEquals(pet.getString(R.string.thanks_app_of_the_day),
				((TextView) appOfTheDay.getView().findViewById(R.id.textview_header)).getText().toString());
		click(appOfTheDay, R.id.button_login_to_facebook);

		assertNotNull(AccessToken.getCurrentAccessToken());
		assertTrue(FacebookState.receivedRequests.isEmpty());
	}
}
