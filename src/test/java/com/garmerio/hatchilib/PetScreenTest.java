/*
 * Robolectric tests of the pet screen itself. They cover hatching, the care buttons and when they
 * are refused, feeding by broadcast, death and burial, and releasing the last hatchi. They also
 * cover loading hatchis from a version 5 database and from an install with no hatchi table. Setup
 * edits the stored current hatchi through change, the screen acts, and stored reloads the saved
 * result. Broadcasts and timed effects only land once idle advances the main looper, and rows
 * counts table entries to check how many graves or released pets were written.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.garmerio.hatchilib.shop.ShopActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

public class PetScreenTest extends HatchiTestCase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A hatched, healthy hatchi with middling stats, made current. */
	private Hatchi addLiveHatchi() {
		Hatchis hatchis = new Hatchis(context);
		Hatchi h = HatchiUtils.createNewHatchi(context, 0, Hatchi.EggType.NORMAL);
		h.mIsEgg = false;
		h.mIsHatching = false;
		h.mIsAlive = true;
		hatchis.addHatchi(h);
		return h;
	}

	private static Hatchi stored(Context c) {
		return new Hatchis(c).getCurrentHatchi();
	}

	/**
	 * Loads the list, lets the lambda edit the current hatchi and saves it, so the open screen can
	 * pick the edit up from storage on its next action.
	 */
	private static void change(Context c, java.util.function.Consumer<Hatchi> edit) {
		Hatchis hatchis = new Hatchis(c);
		edit.accept(hatchis.getCurrentHatchi());
		hatchis.saveHatchis();
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private MainActivity petScreen() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private long rows(String table) {
		return DatabaseUtils.queryNumEntries(DbHelper.getInstance(context).getReadableDatabase(), table);
	}

	@Test
	public void aNewEggHatchesIntoALiveBabyOnThePetScreen() {
		new Hatchis(context).addHatchi(HatchiUtils.createNewHatchi(context, 0, Hatchi.EggType.NORMAL));
		MainActivity pet = petScreen();
		assertEquals(View.VISIBLE, pet.findViewById(R.id.eggView).getVisibility());

		// 3.5 seconds of looper time lets the hatching run through.
		idle(3500);

		Hatchi h = stored(context);
		assertFalse(h.mIsEgg);
		assertTrue(h.mIsAlive);
		assertEquals("baby", h.mType);
		// The heartbeat clock is expected to be reset at hatching, within a minute of now.
		assertTrue(System.currentTimeMillis() - h.mHeartTime < 60000);
		assertEquals(View.GONE, pet.findViewById(R.id.eggView).getVisibility());
		assertEquals(View.VISIBLE, pet.findViewById(R.id.hatchiView).getVisibility());
	}

	@Test
	public void careActionsChangeTheStatsByTheirAmounts() {
		addLiveHatchi();
		// Sick, messy and at hygiene 10, so clean and medicine both have something to undo and the
		// hygiene rise stays visible.
		change(context, h -> {
			h.mIsSick = true;
			h.mIsPood = true;
			h.mHygiene = 10;
		});
		MainActivity pet = petScreen();

		pet.findViewById(R.id.button_play).performClick();
		Hatchi h = stored(context);
		// Active starts at 0, happiness at 50 and energy at 100, so each stat is its start plus or
		// minus the action's amount.
		assertEquals(Constants.kPlayActiveAmount, h.mActive);
		assertEquals(50 + Constants.kPlayHappinessAmount, h.mHappy);
		assertEquals(100 - Constants.kEnergyActionAmount, h.mEnergy);

		pet.findViewById(R.id.button_read).performClick();
		assertEquals(Constants.kReadSmartsAmount, stored(context).mSmarts);

		pet.findViewById(R.id.button_clean).performClick();
		h = stored(context);
		assertEquals(10 + Constants.kCleanHygieneAmount, h.mHygiene);
		assertFalse(h.mIsPood);

		pet.findViewById(R.id.button_medicine).performClick();
		assertFalse(stored(context).mIsSick);
		// Play, read, clean and medicine make 4 counted actions. Lights is pressed after this
		// check.
		assertEquals(4, stored(context).mActionCount);

		pet.findViewById(R.id.button_lights).performClick();
		assertTrue(stored(context).mIsSleeping);
		// The dark overlay is only checked after one second of looper time.
		idle(1000);
		assertEquals(View.VISIBLE, pet.findViewById(R.id.darkView).getVisibility());
	}

	@Test
	public void careIsRefusedWhenAsleepOverTheCapOrDead() {
		addLiveHatchi();
		MainActivity pet = petScreen();

		// Each blocking condition is saved before the click, and the stat that action would raise
		// must stay at its start value.
		change(context, h -> h.mIsSleeping = true);
		pet.findViewById(R.id.button_play).performClick();
		assertEquals(0, stored(context).mActive);

		change(context, h -> {
			h.mIsSleeping = false;
			// At ACTION_ALLOWED the action count is at its limit, so read leaves smarts at 0.
			h.mActionCount = Constants.ACTION_ALLOWED;
		});
		pet.findViewById(R.id.button_read).performClick();
		assertEquals(0, stored(context).mSmarts);

		change(context, h -> {
			h.mActionCount = 0;
			h.mIsAlive = false;
		});
		pet.findViewById(R.id.button_clean).performClick();
		// The hatchi is dead, so clean leaves hygiene at 50 and lights does not put it to sleep.
		assertEquals(50, stored(context).mHygiene);
		pet.findViewById(R.id.button_lights).performClick();
		assertFalse(stored(context).mIsSleeping);
		// Medicine only cures a sick hatchi
		change(context, h -> h.mIsAlive = true);
		pet.findViewById(R.id.button_medicine).performClick();
		assertEquals(50, stored(context).mHappy);
	}

	@Test
	public void eatingTheLovedFoodFeedsTheHatchiAndCompletesTheAchievement() {
		addLiveHatchi();
		change(context, h -> {
			h.mLoveFood = context.getString(R.string.apple);
			h.mHunger = 10;
		});
		MainActivity pet = petScreen();

		// The eat broadcast carries the food name, its image and an object id. idle(0) delivers it
		// without advancing time.
		pet.sendBroadcast(new Intent("com.garmerio.hatchi.eat").putExtra("FOOD", "Apple").putExtra("IMAGE_NAME", "apple1")
				.putExtra("objectID", 1));
		idle(0);

		Hatchi h = stored(context);
		// Hunger is 10 plus the apple's amount, and the loved food, set to the apple string,
		// counts as found on this first apple.
		assertEquals(10 + Constants.kFeedAppleHungerAmount, h.mHunger);
		assertEquals(1, h.mNumApples);
		assertTrue(h.mFoundLoveFood);
		assertTrue(MainActivity.eatingFlag);
		Intent achievement = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()
				.stream().filter(i -> Achievements.ACHIEVEMENT_COMPLETE.equals(i.getAction())).findFirst().orElse(null);
		assertEquals(Achievements.FIND_FAV_FOOD.mId, achievement.getIntExtra(Achievements.ACHIEVEMENT_NAME, -1));
		// The static eatingFlag must be cleared again after two seconds.
		idle(2000);
		assertFalse(MainActivity.eatingFlag);

		// A full hatchi eats no more
		change(context, x -> x.mHunger = 100);
		// This broadcast has no FOOD extra, and at hunger 100 the pizza must not be counted.
		pet.sendBroadcast(new Intent("com.garmerio.hatchi.eat").putExtra("IMAGE_NAME", "pizza1").putExtra("objectID", 7));
		idle(0);
		assertEquals(0, stored(context).mNumPizza);
	}

	@Test
	public void aDeathShowsTheDeadHatchiAndDigsOneGrave() {
		addLiveHatchi();
		MainActivity pet = petScreen();
		change(context, h -> h.mIsAlive = false);

		// Two PET_DEATH broadcasts for one death must still write only one grave row.
		pet.sendBroadcast(new Intent("PET_DEATH"));
		idle(0);
		pet.sendBroadcast(new Intent("PET_DEATH"));
		idle(2000);

		assertEquals(1, rows(Constants.PET_DEATH_TABLE));
		ViewGroup area = (ViewGroup) pet.findViewById(R.id.petArea);
		// The dead view is expected as the pet area's newest child, with the hatchi view hidden.
		assertTrue(area.getChildAt(area.getChildCount() - 1) instanceof DeadView);
		assertEquals(View.GONE, pet.findViewById(R.id.hatchiView).getVisibility());

		// Resurrected by the shop, then dead again: a second grave
		change(context, h -> h.mIsAlive = true);
		// After the saved revive, the adopt broadcast brings the live view back, and the next
		// death must write a second grave.
		pet.sendBroadcast(new Intent("com.garmerio.hatchi.adopt"));
		idle(0);
		assertEquals(View.VISIBLE, pet.findViewById(R.id.hatchiView).getVisibility());
		change(context, h -> h.mIsAlive = false);
		pet.sendBroadcast(new Intent("PET_DEATH"));
		idle(0);
		assertEquals(2, rows(Constants.PET_DEATH_TABLE));
	}

	@Test
	public void releasingTheLastHatchiLeadsBackToTheMainMenu() {
		addLiveHatchi();
		MainActivity pet = petScreen();
		pet.findViewById(R.id.button_shop).performClick();
		Intent shop = shadowOf(pet).getNextStartedActivity();
		assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());

		// The pet is released while the shop is open. The shop's result, code 99 with no data,
		// then leads to the welcome screen.
		MainActivity.releasePet(pet);
		shadowOf(pet).receiveResult(shop, 99, null);

		// The release writes one wildlife row and leaves no current hatchi.
		assertEquals(1, rows(Constants.PET_WILDLIFE_TABLE));
		assertNull(stored(context));
		Intent next = shadowOf(pet).getNextStartedActivity();
		assertEquals(WelcomeScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra(WelcomeScreen.NEW_HATCHI, false));
		assertTrue(pet.isFinishing());
	}
	@Test
	public void aHatchiTableFromVersion5GetsTheForcedEvolutionColumnSoHatchisAreSaved() {
		// Builds a file at this database path with the full schema, then removes force_evo_time,
		// stamps version 5 and closes it so the helper opens it afresh.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("hatchi_PP_database_v1.db"), null);
		new DbHelper(context).onCreate(old);
		old.execSQL("ALTER TABLE hatchi_table DROP COLUMN force_evo_time");
		old.setVersion(5);
		old.close();

		addLiveHatchi();
		// Saving is expected to succeed on the version 5 file, which lacked force_evo_time.
		assertEquals(1, new Hatchis(context).getHatchis().size());
	}

	@Test
	public void anOldInstallsHatchiImportedWhenTheDatabaseGivesNoListKeepsTheStoredSlots() {
		// With the hatchi table gone and a BIRTH_TIME preference present, a new Hatchis is
		// expected to import one hatchi.
		DbHelper.getInstance(context).getWritableDatabase().execSQL("DROP TABLE hatchi_table");
		android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("BIRTH_TIME", 1L).commit();

		Hatchis hatchis = new Hatchis(context);
		assertEquals(1, hatchis.getHatchis().size());
		// The imported hatchi gets 2 slots, leaving space for one more.
		assertEquals(2, hatchis.getNumHatchiSlots());
		assertTrue(hatchis.freeHatchiSpace());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theDeadHatchiDrawsWhenItsPictureNeedsNoScaling() {
		addLiveHatchi();
		MainActivity pet = petScreen();
		change(context, h -> h.mIsAlive = false);
		pet.sendBroadcast(new Intent("PET_DEATH"));
		idle(0);
		ViewGroup area = (ViewGroup) pet.findViewById(R.id.petArea);
		DeadView dead = (DeadView) area.getChildAt(area.getChildCount() - 1);
		Bitmap picture = BitmapFactory.decodeResource(pet.getResources(), AssetMapping.getResource(stored(context).mType + "1.png"));
		// 14/15 of the width and 4/5 of the height give the picture's own size
		dead.layout(0, 0, picture.getWidth() * 15 / 14, picture.getHeight() * 5 / 4);
		assertEquals(picture.getWidth(), dead.getWidth() - dead.getWidth() / 15);
		assertEquals(picture.getHeight(), dead.getHeight() - dead.getHeight() / 5);
		// Drawing into a bitmap of the view's own size must complete without an exception.
		dead.draw(new Canvas(Bitmap.createBitmap(dead.getWidth(), dead.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
