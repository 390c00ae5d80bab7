/*
 * Tests the shop's adoption page. A set of three offers is written directly into default
 * preferences under ADOPT_* keys indexed 0 to 2. ShopActivity is then opened with the Adoption
 * extra and an offer's button is tapped. The static Shop helpers open the activity, idle, read
 * dialog messages, tap dialog buttons, set coins and return the current hatchi. The cases cover a
 * paid adoption, the upgrade prompt when unpaid, refusals for a full roster or too few coins, and
 * the one-day lifetime of an offer set.
 */
package com.garmerio.hatchilib.shop;

import static com.garmerio.hatchilib.shop.Shop.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.garmerio.hatchilib.Hatchi;
import com.garmerio.hatchilib.HatchiTestCase;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;

import org.junit.Test;

public class AdoptionTest extends HatchiTestCase {

	/**
	 * Seconds in a day. ADOPT_AGE stores it unscaled, while comparisons with
	 * System.currentTimeMillis() multiply it by 1000.
	 */
	private static final long DAY = 24 * 60 * 60;

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Three offers made at the given time: Pip0..Pip2, two days old (2000 coins). */
	private static void offer(long madeAt, boolean firstUsed) {
		// ADOPT_GENTIME is when the set was made; only offer 0 can be marked used.
		SharedPreferences.Editor ed = prefs().edit().putLong("ADOPT_GENTIME", madeAt);
		for (int i = 0; i < 3; i++)
			ed.putString("ADOPT_NAME" + i, "Pip" + i).putString("ADOPT_TRAIT" + i, "Shy").putString("ADOPT_ERA" + i, "Child")
					.putLong("ADOPT_AGE" + i, 2 * DAY).putString("ADOPT_TYPE" + i, "childa").putInt("ADOPT_STATE" + i, 1)
					.putBoolean("ADOPT_USED" + i, i == 0 && firstUsed);
		ed.commit();
	}

	private static void setPurchased() {
		prefs().edit().putBoolean("hasPurchased", true).commit();
	}

	private static ShopActivity openAdoption() {
		return open(new Intent(app(), ShopActivity.class).putExtra("Adoption", true));
	}

	private static void tapOffer(ShopActivity shop, int buttonId) {
		top(shop).getView().findViewById(buttonId).performClick();
		idle();
	}

	@Test
	public void anOfferedHatchiIsAdoptedForItsAgeInCoins() {
		setPurchased();
		offer(System.currentTimeMillis(), false);
		setCoins(2500);
		ShopActivity shop = openAdoption();
		tapOffer(shop, R.id.button1);
		assertEquals("Adopting this Hatchi costs 2000 coins. Go ahead?", message());
		tapButton(AlertDialog.BUTTON_POSITIVE);

		assertEquals(500, coins());
		Hatchi adopted = current();
		assertEquals("Pip0", adopted.mName);
		assertEquals("childa", adopted.mType);
		assertTrue(adopted.mIsAlive);
		assertFalse(adopted.mIsEgg);
		assertTrue(prefs().getBoolean("ADOPT_USED0", false));
		assertEquals(MainActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shop.isFinishing());
	}

	@Test
	public void theFreeFlavourAsksForTheUpgradeFirst() {
		offer(System.currentTimeMillis(), false);
		ShopActivity shop = openAdoption();
		tapOffer(shop, R.id.button2);
		assertEquals(app().getString(R.string.upgrade_adopt), message());
		tapButton(AlertDialog.BUTTON_POSITIVE);

		assertTrue(top(shop).getArguments().getBoolean("buygame"));
	}

	@Test
	public void aFullRosterOrTooFewCoinsRefuseTheAdoption() {
		setPurchased();
		offer(System.currentTimeMillis(), false);
		setCoins(5000);
		addPet(1, true);
		addPet(1, true);
		ShopActivity shop = openAdoption();
		tapOffer(shop, R.id.button1);
		tapButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.no_space), message());
		assertEquals(5000, coins());

		Hatchis hatchis = new Hatchis(app());
		hatchis.removeHatchi(0);
		setCoins(1999);
		tapOffer(shop, R.id.button1);
		tapButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(app().getString(R.string.not_enough_coins_for_this), message());
		tapButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(top(shop) instanceof BuyFragment);
		assertEquals(1999, coins());
		assertEquals(1, new Hatchis(app()).getHatchis().size());
	}

	@Test
	public void theOffersLastADayWithoutTheAdoptedOneThenThreeNewCome() {
		offer(System.currentTimeMillis() - 23 * DAY * 1000 / 24, true);
		ShopActivity shop = openAdoption();
		View page = top(shop).getView();
		assertEquals(View.GONE, page.findViewById(R.id.button1).getVisibility());
		assertEquals("Pip1", ((TextView) page.findViewById(R.id.button2).findViewById(R.id.name)).getText().toString());

		offer(System.currentTimeMillis() - 25 * DAY * 1000 / 24, true);
		shop = openAdoption();
		page = top(shop).getView();
		assertEquals(View.VISIBLE, page.findViewById(R.id.button1).getVisibility());
		assertFalse(prefs().getBoolean("ADOPT_USED0", true));
		assertTrue(prefs().getLong("ADOPT_GENTIME", 0) > System.currentTimeMillis() - 60000);
	}
}
