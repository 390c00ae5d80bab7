/*
 * Tests the shop's inventory category. Items are added with InventoryFragment.addToInventory by
 * item id and amount, the shop is opened on the inventory, and Shop.use uses one item. Results are
 * checked through broadcasts to the pet screen, started activities, dialog messages, the stored
 * Hatchis roster and the INV_* counts in default preferences. One case recreates the activity to
 * check that an opened result dialog is kept.
 */
package com.garmerio.hatchilib.shop;

import static com.garmerio.hatchilib.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerio.hatchilib.Hatchi;
import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

public class InventoryTest extends HatchiTestCase {

	private static ShopActivity openInventory() {
		// Every test reaches the items this way: open the shop, then switch to the shop_inventory
		// category.
		ShopActivity shop = open();
		openCategory(shop, R.id.shop_inventory);
		return shop;
	}

	@Test
	public void eatingFoodTellsThePetScreenTakesTheItemAndClosesTheShop() {
		addPet(1, true);
		InventoryFragment.addToInventory(app(), 1, 2);
		ShopActivity shop = openInventory();
		use(shop, 1);

		Intent eat = broadcast("com.garmerio.hatchi.eat");
		assertEquals("Apple", eat.getStringExtra("FOOD"));
		assertEquals("apple1", eat.getStringExtra("IMAGE_NAME"));
		assertEquals(1, eat.getIntExtra("objectID", 0));
		assertEquals(1, inventoryAmount(1));
		assertTrue(shop.isFinishing());
	}

	@Test
	public void foodIsRefusedToADeadHatchiAndAFullOneEatsOnlyTheFirstFive() {
		addPet(1, false);
		InventoryFragment.addToInventory(app(), 1, 1);
		ShopActivity shop = openInventory();
		use(shop, 1);
		assertEquals("Sorry, you need to have a living Hatchi to consume something.", message());
		assertEquals(1, inventoryAmount(1));

		Hatchis hatchis = new Hatchis(app());
		hatchis.getCurrentHatchi().mIsAlive = true;
		hatchis.getCurrentHatchi().mHunger = 100;
		hatchis.saveHatchis();
		InventoryFragment.addToInventory(app(), 6, 1);
		shop = openInventory();
		use(shop, 6);
		assertEquals(1, inventoryAmount(6));
		assertFalse(shop.isFinishing());
		use(shop, 1);
		assertEquals(0, inventoryAmount(1));
	}

	@Test
	public void anEggHatchesIntoANewHatchiWhenASlotIsFree() {
		InventoryFragment.addToInventory(app(), 601, 1);
		ShopActivity shop = openInventory();
		use(shop, 601);

		Hatchi hatched = current();
		assertEquals(Hatchi.EggType.MOUNTAIN, hatched.mEggType);
		assertTrue(hatched.mIsEgg);
		assertEquals(0, inventoryAmount(601));
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void anEggStaysInTheInventoryWhenEverySlotIsTaken() {
		addPet(1, true);
		addPet(2, true);
		InventoryFragment.addToInventory(app(), 600, 1);
		ShopActivity shop = openInventory();
		use(shop, 600);

		assertEquals(app().getString(R.string.no_space), message());
		assertEquals(1, inventoryAmount(600));
		assertEquals(2, new Hatchis(app()).getHatchis().size());
	}

	@Test
	public void theMysteryBoxGivesTheGuideOnceFlaggedThenARandomItem() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("nxtmysteryboxcontainsevolguide", true).commit();
		InventoryFragment.addToInventory(app(), 200, 2);
		ShopActivity shop = openInventory();
		use(shop, 200);

		DialogFragment opened = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("");
		assertEquals("You found Evolution Guide",
				((TextView) opened.getView().findViewById(R.id.textview_youve_found)).getText().toString());
		assertEquals(1, inventoryAmount(13));
		assertEquals(1, inventoryAmount(200));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("nxtmysteryboxcontainsevolguide", true));
		opened.getView().findViewById(R.id.button_dismiss).performClick();
		idle();

		use(shop, 200);
		int items = 0;
		for (int i = 0; i < PreferenceManager.getDefaultSharedPreferences(app()).getInt("INV_SIZE", 0); i++)
			items += PreferenceManager.getDefaultSharedPreferences(app()).getInt("INV_AMOUNT" + i, 0);
		assertEquals(2, items);
	}

	@Test
	public void aReceivedChristmasGiftOpensIntoAChristmasItem() {
		InventoryFragment.addGiftToInventory(app(), 201, "Ann", "request1");
		ShopActivity shop = openInventory();
		tapRow(shop, R.id.list, o -> ((InventoryItem) o).isGift);

		DialogFragment opened = (DialogFragment) shop.getSupportFragmentManager().findFragmentByTag("");
		assertEquals("Merry Christmas!",
				((TextView) opened.getView().findViewById(R.id.textview_congrats)).getText().toString());
		int prize = PreferenceManager.getDefaultSharedPreferences(app()).getInt("INV_ITEM1", 0);
		List<Integer> christmas = Arrays.asList(118, 119, 120, 121, 122, 123, 124, 125, 13, 301, 600, 200);
		assertTrue(christmas.contains(prize));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app()).getInt("INV_AMOUNT0", -1));
	}

	@Test
	public void aGuideShowsTheEvolutionsOfItsEgg() {
		InventoryFragment.addToInventory(app(), 302, 1);
		ShopActivity shop = openInventory();
		use(shop, 302);

		Intent guide = shadowOf(shop).getNextStartedActivity();
		assertEquals(302, guide.getIntExtra("type", 0));
		Evolution evolution = Robolectric.buildActivity(Evolution.class, guide).setup().get();
		assertEquals("Mountain Guide", ((TextView) evolution.findViewById(R.id.title)).getText().toString());
		ViewGroup chain = (LinearLayout) evolution.findViewById(R.id.evolution_chain);
		assertEquals(8, chain.getChildCount());
		assertEquals(4, ((ViewGroup) chain.getChildAt(7)).getChildCount());
		assertEquals(1, inventoryAmount(302));
	}

	@Test
	public void theOpenedMysteryBoxStaysShownAcrossARotation() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("nxtmysteryboxcontainsevolguide", true).commit();
		InventoryFragment.addToInventory(app(), 200, 1);
		ActivityController<ShopActivity> screen = Robolectric.buildActivity(ShopActivity.class,
				new Intent(app(), ShopActivity.class)).setup();
		idle();
		openCategory(screen.get(), R.id.shop_inventory);
		use(screen.get(), 200);
		screen.recreate();
		idle();

		DialogFragment opened = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("");
		assertEquals("You found Evolution Guide",
				((TextView) opened.getView().findViewById(R.id.textview_youve_found)).getText().toString());
	}
}
