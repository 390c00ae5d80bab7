/*
 * Tests coin and full-game purchases in the shop against IabHelper, whose static paid flag decides
 * whether the store completes a purchase; @After calls resetStore so each test starts from the
 * reset store. Rows of the buy page are found as children of the title view's parent. The cases
 * check displayed prices, crediting, the hasPurchased flag, the launch restore started from
 * WelcomeScreen, and the commands the free-coin rows send to MainActivity.
 */
package com.garmerio.hatchilib.shop;

import static com.garmerio.hatchilib.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerio.hatchi.shop.util.IabHelper;
import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;
import com.garmerio.hatchilib.WelcomeScreen;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BuyTest extends HatchiTestCase {

	@After
	public void storeTakesNoPaymentAgain() {
		IabHelper.resetStore();
	}

	/** Row of the buy page: 1-5 the coin bundles from the biggest, 7-10 the free-coins offers. */
	private static ViewGroup row(ShopActivity shop, int index) {
		// Index counts children of the title's parent, so the title itself sits before row 1.
		return (ViewGroup) ((ViewGroup) top(shop).getView().findViewById(R.id.title).getParent()).getChildAt(index);
	}

	private static ShopActivity buyGame(boolean freeCoins) {
		return open(new Intent(app(), ShopActivity.class).putExtra("BUY_GAME", true)
				.putExtra("GIVE_FREE_COINS_ON_PURCHASE", freeCoins));
	}

	@Test
	public void theCoinPageShowsTheStorePricesAndABundleIsNotCreditedUnpaid() {
		ShopActivity shop = openCoins();
		ViewGroup smallest = row(shop, 5);
		assertEquals("\u00a30.69", ((TextView) smallest.findViewById(R.id.coins_price)).getText().toString());

		smallest.performClick();
		idle();
		assertEquals(100, coins());
	}

	@Test
	public void aPaidBundleIsConsumedAndCreditedEachTime() {
		IabHelper.paid = true;
		ShopActivity shop = openCoins();
		row(shop, 5).performClick();
		idle();
		assertEquals(5100, coins());
		assertEquals("5100", ((TextView) shop.findViewById(R.id.textview_coins_remaining)).getText().toString());

		row(shop, 5).performClick();
		idle();
		assertEquals(10100, coins());
	}

	@Test
	public void theFullGameIsOfferedAndItsPurchaseUnlocksTheGameWithTheFreeCoins() {
		buyGame(true);
		assertFalse(MainActivity.hasPurchased(app()));
		assertEquals(100, coins());

		IabHelper.paid = true;
		buyGame(true);
		assertTrue(MainActivity.hasPurchased(app()));
		assertEquals(4, broadcast("com.garmerio.hatchi.WIDGET_ACTION").getIntExtra("ACTION_TYPE", 0));
		assertEquals(5100, coins());
	}

	@Test
	public void theFullGameBoughtFromTheShopGivesNoCoins() {
		IabHelper.paid = true;
		ShopActivity shop = open();
		shop.findViewById(R.id.button_unlock_paid).performClick();
		idle();
		assertTrue(MainActivity.hasPurchased(app()));
		assertEquals(100, coins());
	}

	@Test
	public void theLaunchRestoreClosesTheShopAndRestoresAnOwnedGame() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		ShopActivity restore = open(shadowOf(welcome).getNextStartedActivity());
		assertTrue(restore.isFinishing());
		assertFalse(MainActivity.hasPurchased(app()));

		IabHelper.paid = true;
		buyGame(false);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
		welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		restore = open(shadowOf(welcome).getNextStartedActivity());
		assertTrue(MainActivity.hasPurchased(app()));
		assertTrue(restore.isFinishing());
	}

	@Test
	public void theFreeCoinsOffersSendTheirCommandsToThePetScreen() {
		// Rows 7 to 10 start MainActivity with these commands in this order, and each click closes
		// the shop.
		int[] commands = { 20, 21, 10, 22 };
		for (int i = 0; i < 4; i++) {
			ShopActivity shop = openCoins();
			row(shop, 7 + i).performClick();
			Intent pet = shadowOf(shop).getNextStartedActivity();
			assertEquals(MainActivity.class.getName(), pet.getComponent().getClassName());
			assertEquals(commands[i], pet.getIntExtra("COMMAND", 0));
			assertTrue(shop.isFinishing());
		}
	}
}
