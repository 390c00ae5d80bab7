/*
 * Robolectric tests of the pet screen's menus: the hatchi list, buying a slot, buying and choosing
 * backgrounds, the buttons that start other screens, the upgrade offer, the one-time free mystery
 * box and the video reward. Storage and preferences persist within a test method. So each
 * petScreenWith call adds to the hatchis already stored, and a later screen sees the coins, slots
 * and inventory an earlier one left. Dialogs are answered through Robolectric shadows, and idle
 * advances the main looper one second so posted fragment and dialog work runs before the checks.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.garmerio.hatchi.games.Games;
import com.garmerio.hatchilib.shop.ShopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class PetScreenMenusTest extends HatchiTestCase {

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

	/**
	 * Adds hatched, living hatchis named Hatchi0, Hatchi1 and so on to those already stored, then
	 * creates, starts and resumes a new MainActivity.
	 */
	private MainActivity petScreenWith(int hatchis) {
		Hatchis list = new Hatchis(context);
		for (int i = 0; i < hatchis; i++) {
			Hatchi h = HatchiUtils.createNewHatchi(context, 0, Hatchi.EggType.NORMAL);
			h.mIsEgg = false;
			h.mIsAlive = true;
			h.mName = "Hatchi" + i;
			list.addHatchi(h);
		}
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private HatchiListFragment openHatchiList(MainActivity pet) {
		pet.findViewById(R.id.button_hatchis).performClick();
		idle();
		return (HatchiListFragment) pet.getSupportFragmentManager().findFragmentByTag("hatchis");
	}

	private static void clickFooter(HatchiListFragment list) {
		ListView rows = list.mListView;
		// The footer is the list's last row. Clicking it raises a confirmation, and its positive
		// button is pressed once the looper has run.
		rows.performItemClick(list.mFooterView, rows.getCount() - 1, 0);
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void choosingARowInTheHatchiListMakesItCurrent() {
		MainActivity pet = petScreenWith(2);
		HatchiListFragment list = openHatchiList(pet);

		// performItemClick takes a view, so row 0 is passed a freshly built row view from the
		// adapter.
		list.mListView.performItemClick(list.mListView.getAdapter().getView(0, null, list.mListView), 0, 0);
		idle();

		assertEquals(0, new Hatchis(context).getCurrentHatchiIndex());
		assertEquals("Hatchi0", ((com.garmerio.views.HatchiView) pet.findViewById(R.id.hatchiView)).mHatchi.mName);
	}

	@Test
	public void aSlotCostsAThousandCoinsPerHatchiAndIsRefusedWithoutThem() {
		prefs.edit().putInt("COINS", 2500).commit();
		MainActivity pet = petScreenWith(2);

		clickFooter(openHatchiList(pet));
		// With 2 hatchis the slot costs 2 × 1000 = 2000 coins, so 2500 coins leave 500 and the
		// slot count reaches 3.
		assertEquals(500, ShopActivity.getCoins(context));
		assertEquals(3, new Hatchis(context).getNumHatchiSlots());

		// A third hatchi fills the new slot, so the next slot would cost 3000 against 500 coins.
		// The screen built here is discarded and only serves to store the hatchi.
		petScreenWith(1);
		clickFooter(openHatchiList(pet));
		assertEquals(500, ShopActivity.getCoins(context));
		assertEquals(3, new Hatchis(context).getNumHatchiSlots());
		// The refusal shows the Not enough coins dialog, and neither coins nor slots change.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(pet.getString(R.string.Not_enough_coins), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void aBoughtBackgroundIsShownAndRefusedWithoutCoins() {
		prefs.edit().putInt("COINS", 1500).commit();
		MainActivity pet = petScreenWith(1);

		pet.findViewById(R.id.button_backgrounds).performClick();
		KGallery gallery = (KGallery) pet.findViewById(R.id.gallery);
		// Background 2 at 1500 coins leaves 500, so it costs 1000. After the purchase is confirmed
		// and the looper runs, the gallery is gone from the screen.
		gallery.performItemClick(null, 2, 2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		gallery.setSelection(2);
		idle();

		assertEquals(500, ShopActivity.getCoins(context));
		assertEquals(2, prefs.getInt("CURRENT_BACKGROUND", 0));
		assertNull(pet.findViewById(R.id.gallery));

		// An owned background is chosen without paying; a dearer one is refused
		pet.findViewById(R.id.button_backgrounds).performClick();
		gallery = (KGallery) pet.findViewById(R.id.gallery);
		// Background 0 needs no dialog or payment: clicking it alone makes it current.
		gallery.performItemClick(null, 0, 0);
		idle();
		assertEquals(0, prefs.getInt("CURRENT_BACKGROUND", -1));
		pet.findViewById(R.id.button_backgrounds).performClick();
		gallery = (KGallery) pet.findViewById(R.id.gallery);
		// Background 6 is refused at 500 coins, and the balance stays at 500.
		gallery.setSelection(6);
		gallery.performItemClick(null, 6, 6);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(500, ShopActivity.getCoins(context));
		assertEquals(pet.getString(R.string.Not_enough_coins), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void theMenuButtonsOpenTheirScreens() {
		MainActivity pet = petScreenWith(1);
		// Each pair is a button id and the activity class its click must start. The feed button
		// also opens the shop, and the graveyard opens GraveyardEmpty while the death table has no
		// rows.
		Object[][] buttons = { { R.id.button_games, Games.class }, { R.id.button_shop, ShopActivity.class },
				{ R.id.button_feed, ShopActivity.class }, { R.id.button_graveyard, GraveyardEmpty.class },
				{ R.id.button_about, AboutActivity.class } };
		for (Object[] b : buttons) {
			pet.findViewById((Integer) b[0]).performClick();
			assertEquals(((Class<?>) b[1]).getName(), shadowOf(pet).getNextStartedActivity().getComponent().getClassName());
		}
		// One death row is enough for the graveyard button to start GraveyardActivity instead.
		ContentValues grave = new ContentValues();
		grave.put("month", 1);
		grave.put("day", 1);
		grave.put("year", 2026);
		grave.put("daysAlive", 3);
		grave.put("pet_type_db", "baby");
		grave.put("gender_db", "Male");
		grave.put("trait", "Shy");
		grave.put("pet_stage_db", "Baby");
		grave.put("petName", "Old");
		DbHelper.getInstance(context).insert(Constants.PET_DEATH_TABLE, grave);
		pet.findViewById(R.id.button_graveyard).performClick();
		assertEquals(GraveyardActivity.class.getName(), shadowOf(pet).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theUpgradeIsOfferedOnlyWhileTheFreeGameIsUnpaid() {
		MainActivity pet = petScreenWith(1);
		pet.findViewById(R.id.button_upgrade).performClick();
		idle();
		// While hasPurchased is unset, the upgrade button shows the fragment tagged upgrade.
		assertNotNull(pet.getSupportFragmentManager().findFragmentByTag("upgrade"));

		prefs.edit().putBoolean("hasPurchased", true).commit();
		// The button's visibility is checked on a screen created after the preference is set.
		pet = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, pet.findViewById(R.id.button_upgrade).getVisibility());
	}

	@Test
	public void theFreeMysteryBoxIsGivenOnce() {
		petScreenWith(1);
		// The second launch must not add another box: the inventory still has one entry, item 200
		// with amount 1.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, prefs.getInt("INV_SIZE", 0));
		assertEquals(200, prefs.getInt("INV_ITEM0", 0));
		assertEquals(1, prefs.getInt("INV_AMOUNT0", 0));
	}

	@Test
	public void aWatchedVideoPaysItsCoins() {
		// The hatchi is stored as createNewHatchi returns it, without the hatched and alive flags
		// petScreenWith sets.
		new Hatchis(context).addHatchi(HatchiUtils.createNewHatchi(context, 0, Hatchi.EggType.NORMAL));
		// The COMMAND extra is passed as it stands. After the looper runs, coins are expected to
		// be 100 plus COINS_FOR_VIDEO.
		Robolectric.buildActivity(MainActivity.class, new Intent(context, MainActivity.class).putExtra("COMMAND", 22)).setup();
		idle();
		assertEquals(100 + Constants.COINS_FOR_VIDEO, ShopActivity.getCoins(context));
	}
}
