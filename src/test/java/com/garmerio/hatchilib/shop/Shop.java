package com.garmerio.hatchilib.shop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.garmerio.hatchilib.Hatchi;
import com.garmerio.hatchilib.HatchiUtils;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/** Drives the shop as a user does: open it, tap categories, rows and dialog buttons. */
final class Shop {

	private Shop() {
	}

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ShopActivity open(Intent intent) {
		ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, intent).setup().get();
		idle();
		return shop;
	}

	static ShopActivity open() {
		return open(new Intent(app(), ShopActivity.class));
	}

	static ShopActivity openCoins() {
		return open(new Intent(app(), ShopActivity.class).putExtra("BUY_COINS", true));
	}

	/** The last broadcast of the action the app has sent, or null. */
	static Intent broadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				found = i;
		return found;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds (a background task posting back). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static Fragment top(ShopActivity shop) {
		return shop.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Back to the categories screen, then a tap on the category's icon. */
	static void openCategory(ShopActivity shop, int categoryId) {
		while (!(top(shop) instanceof ShopCategoriesFragment)) {
			shop.onBackPressed();
			idle();
		}
		top(shop).getView().findViewById(categoryId).findViewById(R.id.imageview_shop_page_icon).performClick();
		idle();
	}

	/** Taps the row of the list on top whose item passes, as its adapter draws it. */
	static void tapRow(ShopActivity shop, int listId, java.util.function.Predicate<Object> item) {
		ListView list = (ListView) top(shop).getView().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (item.test(list.getAdapter().getItem(i))) {
				View row = list.getAdapter().getView(i, null, list);
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no such row");
	}

	/** Taps the item of the shown category and confirms the purchase. */
	static void buy(ShopActivity shop, int basketId) {
		tapRow(shop, R.id.listview_items, o -> ((ShopItem) o).getBasketId() == basketId);
		tapButton(AlertDialog.BUTTON_POSITIVE);
	}

	/** Taps the inventory row showing this object. */
	static void use(ShopActivity shop, int objectId) {
		tapRow(shop, R.id.list, o -> ((InventoryItem) o).objectID == objectId && ((InventoryItem) o).quantity > 0);
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void tapButton(int which) {
		dialog().getButton(which).performClick();
		idle();
	}

	static int coins() {
		return PreferenceManager.getDefaultSharedPreferences(app()).getInt("COINS", 100);
	}

	static void setCoins(int coins) {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("COINS", coins).commit();
	}

	/** Amount stored for the first inventory slot of the object, or -1 when none. */
	static int inventoryAmount(int objectId) {
		android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		for (int i = 0; i < prefs.getInt("INV_SIZE", 0); i++)
			if (prefs.getInt("INV_ITEM" + i, 0) == objectId)
				return prefs.getInt("INV_AMOUNT" + i, 0);
		return -1;
	}

	/** A hatchi past its egg, saved as the current one. */
	static Hatchi addPet(int state, boolean alive) {
		Hatchi pet = HatchiUtils.createNewHatchi(app(), 0, Hatchi.EggType.NORMAL);
		pet.mIsEgg = false;
		pet.mState = state;
		pet.mIsAlive = alive;
		new Hatchis(app()).addHatchi(pet);
		return pet;
	}

	static Hatchi current() {
		return new Hatchis(app()).getCurrentHatchi();
	}
}
