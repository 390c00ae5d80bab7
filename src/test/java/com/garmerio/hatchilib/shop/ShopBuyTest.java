/*
 * Exercises buying in the shop through Shop's helpers. A test saves a hatchi with addPet, sets
 * coins in preferences, opens the activity, taps a category and buys an item by its basket id. It
 * then checks the coins, the inventory slots, the current hatchi or the latest alert message.
 * Without setCoins the balance reads 100, so totals that are not set explicitly start there.
 */
package com.garmerio.hatchilib.shop;

import static com.garmerio.hatchilib.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.garmerio.hatchilib.Constants;
import com.garmerio.hatchilib.DbHelper;
import com.garmerio.hatchilib.Hatchi;
import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

public class ShopBuyTest extends HatchiTestCase {

	private static String text(int id) {
		return app().getString(id);
	}

	@Test
	public void aCategoryListsItsItemsAndBuyingFoodSpendsCoinsIntoTheInventory() {
		addPet(1, true);
		ShopActivity shop = open();

		openCategory(shop, R.id.shop_food);
		ViewShopItemsFragment list = (ViewShopItemsFragment) top(shop);
		assertEquals("Food", ((TextView) list.getView().findViewById(R.id.textview_title)).getText().toString());
		buy(shop, 1001);

		// The default 100 less 10 for item 1001, which lands in the inventory slot for object 1.
		assertEquals(90, coins());
		assertEquals(1, inventoryAmount(1));
		assertEquals("90", ((TextView) shop.findViewById(R.id.textview_coins_remaining)).getText().toString());
	}

	@Test
	public void changesBuffsAndColoursApplyToTheCurrentHatchiAndAreSaved() {
		Hatchi before = addPet(1, true);
		// Enough for all ten purchases below; the final total subtracts one amount for each of
		// them.
		setCoins(100000);
		ShopActivity shop = open();

		openCategory(shop, R.id.shop_changes);
		buy(shop, 13);
		buy(shop, 14);
		openCategory(shop, R.id.shop_buffs);
		for (int id : new int[] { 15, 16, 17, 18, 19, 23 })
			buy(shop, id);
		openCategory(shop, R.id.shop_colours);
		buy(shop, 203);
		buy(shop, 212);

		Hatchi pet = current();
		assertNotEquals(before.mTrait, pet.mTrait);
		assertEquals(!before.mGenderIsMale, pet.mGenderIsMale);
		assertEquals(1, pet.mWeightLoss);
		assertEquals(1, pet.mWeightGain);
		assertTrue(InventoryFragment.hasCoinDoubler(app()));
		assertTrue(pet.mVaccination && pet.mFountainOfYouth && pet.mUnstableDNA);
		assertEquals(Constants.colour_gameboyGreen, pet.mColour);
		assertEquals(Constants.colour_bondaiBlue, pet.mEyeColour);
		assertEquals(100000 - 300 - 300 - 200 - 200 - 2000 - 500 - 1000 - 750 - 250 - 150, coins());
	}

	@Test
	public void withNoHatchiOnlyEggsCanBeBoughtAndTheyGoToTheInventory() {
		setCoins(600);
		ShopActivity shop = open();
		openCategory(shop, R.id.shop_food);
		buy(shop, 1001);
		assertEquals(text(R.string.cannot), message());

		openCategory(shop, R.id.shop_eggs);
		buy(shop, 1600);
		// Egg 1600 takes 500 of the 600 and is stored under object 600.
		assertEquals(1, inventoryAmount(600));
		assertEquals(100, coins());
	}

	@Test
	public void aDeadHatchiCanOnlyBeResurrectedAndALivingOneNot() {
		addPet(1, false);
		// 1100 is the 100 left at the end plus 1000 for resurrection 22; the refused item 13 costs
		// nothing.
		setCoins(1100);
		ShopActivity shop = open();
		openCategory(shop, R.id.shop_changes);

		buy(shop, 13);
		assertEquals(text(R.string.cannot), message());
		buy(shop, 22);
		assertTrue(current().mIsAlive);
		// broadcast() returns the last intent sent with this action, so a non-null result means
		// resurrecting sent it.
		assertNotNull(broadcast("com.garmerio.hatchi.adopt"));
		assertEquals(100, coins());

		// The hatchi is alive now, so the same item is refused.
		buy(shop, 22);
		assertEquals(text(R.string.no_resurrect), message());
	}

	@Test
	public void oneOffBuffsAndTheWeightCapAreRefusedOnceHeldAndWeightItemsForBabies() {
		addPet(1, true);
		setCoins(100000);
		ShopActivity shop = open();
		openCategory(shop, R.id.shop_buffs);
		// 17 and 18 once and 15 three times; the three 15s bring mWeightLoss to 3, the cap checked
		// below.
		for (int id : new int[] { 17, 18, 15, 15, 15 })
			buy(shop, id);
		int left = coins();

		for (int id : new int[] { 17, 18, 15 }) {
			buy(shop, id);
			assertTrue(message().startsWith("You already have"));
		}
		// Refused purchases take no coins.
		assertEquals(left, coins());
		assertEquals(3, current().mWeightLoss);

		// addPet saves this state-0 hatchi as the current one, which the reopened shop reads.
		addPet(0, true);
		shop = open();
		openCategory(shop, R.id.shop_buffs);
		buy(shop, 16);
		assertEquals(text(R.string.not_old), message());
		assertEquals(left, coins());
	}

	@Test
	public void forceEvolutionGrowsAChildAndClosesTheShopButRefusesAnAdult() {
		addPet(1, true);
		setCoins(1000);
		ShopActivity shop = open();
		openCategory(shop, R.id.shop_changes);
		// 21 takes state 1 to 2 and finishes the activity.
		buy(shop, 21);
		assertEquals(2, current().mState);
		assertTrue(shop.isFinishing());

		addPet(3, true);
		shop = open();
		openCategory(shop, R.id.shop_changes);
		buy(shop, 21);
		assertEquals(text(R.string.cant_evolve), message());
		// 1000 less 500 for the first evolution; the refused one takes nothing.
		assertEquals(500, coins());
	}

	@Test
	public void releasingMovesTheHatchiToTheWildAndEndsTheShopWith99() {
		addPet(2, true);
		ShopActivity shop = open();
		openCategory(shop, R.id.shop_changes);
		buy(shop, 20);

		// After release there is no current hatchi, and the wild table holds exactly one row.
		assertNull(current());
		SQLiteDatabase db = DbHelper.getInstance(app()).getReadableDatabase();
		try (Cursor c = db.query("petWildLifeDetails_db", null, null, null, null, null, null)) {
			assertEquals(1, c.getCount());
		}
		assertEquals(99, shadowOf(shop).getResultCode());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void tooFewCoinsOffersTheCoinScreen() {
		addPet(1, true);
		ShopActivity shop = open();
		openCategory(shop, R.id.shop_buffs);
		buy(shop, 17);
		assertEquals(text(R.string.Not_enough_coins), message());
		// Confirming the alert swaps the shop to the coin screen without spending anything.
		tapButton(AlertDialog.BUTTON_POSITIVE);

		assertTrue(top(shop) instanceof BuyFragment);
		assertEquals(100, coins());
	}

	@Test
	public void theWidgetAsksTheFreeFlavourToUpgradeAndIsGoneOnceBought() {
		addPet(1, true);
		setCoins(1000);
		ShopActivity shop = open();
		openCategory(shop, R.id.shop_extras);
		buy(shop, 122);
		assertEquals(text(R.string.Need_upgrade), message());
		tapButton(AlertDialog.BUTTON_POSITIVE);
		// The upgrade screen is opened with the buygame argument.
		assertTrue(top(shop).getArguments().getBoolean("buygame"));
		assertEquals(1000, coins());

		// Once hasPurchased is set, reopening the category leaves item 122 out of the list.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("hasPurchased", true).commit();
		openCategory(shop, R.id.shop_extras);
		ListView list = (ListView) top(shop).getView().findViewById(R.id.listview_items);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			assertNotEquals(122, ((ShopItem) list.getAdapter().getItem(i)).getBasketId());
	}

	@Test
	public void aDeepLinkedItemOpensItsCategory() {
		// Deep link 10601 opens the eggs category; an id like 999 falls back to the categories
		// screen.
		Intent intent = new Intent(app(), ShopActivity.class).putExtra("fbiddeeplink", "10601");
		ShopActivity shop = open(intent);
		assertEquals(R.id.shop_eggs, top(shop).getArguments().getInt("shopcategory"));

		shop = open(new Intent(app(), ShopActivity.class).putExtra("fbiddeeplink", "999"));
		assertTrue(top(shop) instanceof ShopCategoriesFragment);
	}

	@Test
	public void afterARotationBuyingStillUpdatesTheCoinLabel() {
		addPet(1, true);
		ActivityController<ShopActivity> screen = Robolectric.buildActivity(ShopActivity.class,
				new Intent(app(), ShopActivity.class)).setup();
		idle();
		openCategory(screen.get(), R.id.shop_food);
		// Rebuilds the activity as a rotation does; the coin label below must belong to the new
		// instance.
		screen.recreate();
		idle();
		ShopActivity shop = screen.get();
		buy(shop, 1001);
		assertEquals("90", ((TextView) shop.findViewById(R.id.textview_coins_remaining)).getText().toString());
	}

	@Test
	@Config(qualifiers = "de")
	public void aGermanPhoneShopsFromTheStoreTheAppHas() throws Exception {
		// Nulls BasketList's static items field by reflection before the shop opens under the de
		// qualifier; buying 1001 must still cost 10.
		Field items = BasketList.class.getDeclaredField("items");
		items.setAccessible(true);
		items.set(null, null);
		addPet(1, true);
		ShopActivity shop = open();
		openCategory(shop, R.id.shop_food);
		buy(shop, 1001);
		assertEquals(90, coins());
	}
}
