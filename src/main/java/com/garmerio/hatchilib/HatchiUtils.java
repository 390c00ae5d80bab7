/*
 * Moves a Hatchi's state between three forms: the default SharedPreferences (read only), a
 * database row read through a Cursor, and a ContentValues map for writing a row. The Cursor and
 * ContentValues methods use the same key strings as column names, so a column added to one must be
 * added to the other for a round trip to keep it. createNewHatchi builds a fresh egg with a random
 * gender, blood type, trait and loved and hated foods, and inserts a "petBirthDetails" row through
 * DbHelper as a side effect. getZodiacSign derives a localized sign from mBirthTime, and
 * getCurrentHatchi hands off to a new Hatchis instance.
 */
package com.garmerio.hatchilib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garmerio.hatchilib.shop.InventoryFragment;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

/**
 * A set of methods and helper functions for converting between ContentValues,
 * Cursors and Hatchi objects, as well as any general utility functions required for
 * dealing with Hatchis
 */
public class HatchiUtils {

	/**
	 * Builds a Hatchi from the default SharedPreferences, falling back to Constants or literal
	 * defaults for any key that was never written; the inventory flags come from InventoryFragment
	 * rather than from these preferences, and mId, mHygiene and mForceEvoTime are not set here.
	 */
	public static Hatchi getExistingHatchi(Context c) {
		Hatchi newHatchi = new Hatchi();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);

		newHatchi.mName = prefs.getString("petNamePref", "petName");
		newHatchi.mType = prefs.getString("pet_type_pref", "baby");
		newHatchi.mState = prefs.getInt("state_pref", 0);
		newHatchi.mHunger = prefs.getInt("hunger_pref", Constants.HUNGER_PREF_INT);
		newHatchi.mActive = prefs.getInt("active_pref", Constants.ACTIVE_PREF_INT);
		newHatchi.mSmarts = prefs.getInt("smarts_pref", Constants.SMARTS_PREF_INT);
		newHatchi.mEnergy = prefs.getInt("energy_pref", Constants.ENERGY_PREF_INT);
		newHatchi.mHappy = prefs.getInt("happy_pref", Constants.HAPPY_PREF_INT);
		newHatchi.mColour = prefs.getInt("COLOUR_FILTER_ID_BODY", Constants.colour_black);
		// A stored body colour of -1 is replaced with black, the same value used when the key is
		// missing, so callers never see -1; the eye colour below gets the same treatment.
		if (newHatchi.mColour == -1) {
			newHatchi.mColour = Constants.colour_black;
		}
		newHatchi.mEyeColour = prefs.getInt("COLOUR_FILTER_ID_EYES", Constants.colour_black);
		if (newHatchi.mEyeColour == -1) {
			newHatchi.mEyeColour = Constants.colour_black;
		}
		// The preference records death, so it is negated to fill mIsAlive; with no key stored the
		// Hatchi is treated as alive.
		newHatchi.mIsAlive = !prefs.getBoolean("is_dead_pref", false);
		newHatchi.mIsSleeping = prefs.getBoolean("sleeping_pref", false);
		newHatchi.mIsPood = prefs.getBoolean("poop_pref", false);
		// The eye string is not persisted; every loaded Hatchi starts with this fixed face.
		newHatchi.mEyes = "o_o";
		// In preferences the egg type is only a boolean, so only MYSTERIOUS or NORMAL can come
		// back from this path.
		newHatchi.mEggType = prefs.getBoolean("is_mysterious", false) ? Hatchi.EggType.MYSTERIOUS : Hatchi.EggType.NORMAL;
		newHatchi.mTrait = prefs.getString("trait_pref", "trait");
		newHatchi.mLifeTime = prefs.getLong("lifeTime_pref", Constants.LIFE_TIME_PREF_INT);
		newHatchi.mHeartTime = prefs.getLong("heartTime_pref", -1);
		// The comparison is made on the lowercased string, so "Male" or "MALE" also count as male,
		// and any other value counts as female.
		newHatchi.mGenderIsMale = prefs.getString("gender_pref", "male").toLowerCase().equals("male");
		newHatchi.mIsSick = prefs.getBoolean("is_sick_pref", false);
		newHatchi.mDeathCount = prefs.getInt("sick_death_pref", 0);
		newHatchi.mPooCount = prefs.getInt("poop_pref_int", 0);
		newHatchi.mSickCount = prefs.getInt("sick_counter", 0);
		newHatchi.mActionCount = prefs.getInt("action_counter_pref", Constants.ACTION_COUNTER_PREF_INT);
		// IS_EGG defaults to true, so a device with no saved Hatchi gets an unhatched egg.
		newHatchi.mIsEgg = prefs.getBoolean("IS_EGG", true);
		newHatchi.mIsHatching = prefs.getBoolean("IS_HATCHING", false);
		newHatchi.mLoveFood = prefs.getString("love_food_pref", "");
		newHatchi.mHateFood = prefs.getString("hate_food_pref", "");
		newHatchi.mFoundHateFood = prefs.getBoolean("prefs_found_hate_food", false);
		newHatchi.mFoundLoveFood = prefs.getBoolean("prefs_found_love_food", false);
		newHatchi.mBirthTime = prefs.getLong("BIRTH_TIME", 0L);
		newHatchi.mNumApples = prefs.getInt("apple_count_pref", 0);
		newHatchi.mNumBread = prefs.getInt("bread_count_pref", 0);
		newHatchi.mNumBurger = prefs.getInt("burger_count_pref", 0);
		newHatchi.mNumCake = prefs.getInt("cake_count_pref", 0);
		newHatchi.mNumIceCream = prefs.getInt("icecream_count_pref", 0);
		newHatchi.mNumMeat = prefs.getInt("meat_count_pref", 0);
		newHatchi.mNumPizza = prefs.getInt("pizza_count_pref", 0);
		newHatchi.mNumCoffee = prefs.getInt("cappuccino_count_pref", 0);
		newHatchi.mNumGrapes = prefs.getInt("grapes_count_pref", 0);
		newHatchi.mNumMelon = prefs.getInt("melon_count_pref", 0);
		newHatchi.mNumMilkshake = prefs.getInt("milkshake_count_pref", 0);
		newHatchi.mNumSalmon = prefs.getInt("salmon_count_pref", 0);
		newHatchi.mNumStrawberry = prefs.getInt("strawberry_count_pref", 0);
		newHatchi.mNumSushi = prefs.getInt("sushi_count_pref", 0);
		newHatchi.mNumRead = prefs.getInt("read_count_pref", 0);
		newHatchi.mNumPlay = prefs.getInt("play_count_pref", 0);
		newHatchi.mWeightGain = prefs.getInt("WEIGHT_GAIN", 0);
		newHatchi.mWeightLoss = prefs.getInt("WEIGHT_LOSS", 0);
		newHatchi.mVaccination = InventoryFragment.hasVaccination(c);
		newHatchi.mUnstableDNA = InventoryFragment.hasUnstableDNA(c);
		newHatchi.mFountainOfYouth = InventoryFragment.hasYouthFountain(c);
		newHatchi.mBloodType = prefs.getString("blood_pref", "A");

		return newHatchi;
	}

	/**
	 * Reads one Hatchi from the row the cursor is currently on. The cursor must already be moved
	 * to a row and must contain every column named below, because getColumnIndex returns -1 for an
	 * unknown name and the getter then fails on that index. Boolean columns are read as 1 for true
	 * and anything else as false, matching the 1 and 0 that ContentValues booleans are stored as.
	 */
	public static Hatchi getHatchiFromCursor(Cursor cursor) {
		Hatchi newHatchi = new Hatchi();

		newHatchi.mId = cursor.getInt(cursor.getColumnIndex("_id"));
		newHatchi.mName = cursor.getString(cursor.getColumnIndex("petNamePref"));
		newHatchi.mType = cursor.getString(cursor.getColumnIndex("pet_type_pref"));
		newHatchi.mState = cursor.getInt(cursor.getColumnIndex("state_pref"));
		newHatchi.mHunger = cursor.getInt(cursor.getColumnIndex("hunger_pref"));
		newHatchi.mActive = cursor.getInt(cursor.getColumnIndex("active_pref"));
		newHatchi.mHygiene = cursor.getInt(cursor.getColumnIndex("hygiene_pref"));
		newHatchi.mSmarts = cursor.getInt(cursor.getColumnIndex("smarts_pref"));
		newHatchi.mEnergy = cursor.getInt(cursor.getColumnIndex("energy_pref"));
		newHatchi.mHappy = cursor.getInt(cursor.getColumnIndex("happy_pref"));
		newHatchi.mColour = cursor.getInt(cursor.getColumnIndex("COLOUR_FILTER_ID_BODY"));
		newHatchi.mEyeColour = cursor.getInt(cursor.getColumnIndex("COLOUR_FILTER_ID_EYES"));
		// Unlike the preferences path, the database column holds mIsAlive itself:
		// hatchiToContentValues writes mIsAlive unchanged under this name, and a stored 1 is read
		// back as alive.
		newHatchi.mIsAlive = cursor.getInt(cursor.getColumnIndex("is_dead_pref")) == 1 ? true : false;
		newHatchi.mIsSleeping = cursor.getInt(cursor.getColumnIndex("sleeping_pref")) == 1 ? true : false;
		newHatchi.mIsPood = cursor.getInt(cursor.getColumnIndex("poop_pref")) == 1 ? true : false;
		newHatchi.mEyes = "o_o";
		newHatchi.mTrait = cursor.getString(cursor.getColumnIndex("trait_pref"));
		newHatchi.mLifeTime = cursor.getLong(cursor.getColumnIndex("lifeTime_pref"));
		newHatchi.mHeartTime = cursor.getLong(cursor.getColumnIndex("heartTime_pref"));
		// Here gender is a boolean column, 1 meaning male, not the "male" string used in
		// preferences.
		newHatchi.mGenderIsMale = cursor.getInt(cursor.getColumnIndex("gender_pref")) == 1 ? true : false;
		newHatchi.mIsSick = cursor.getInt(cursor.getColumnIndex("is_sick_pref")) == 1 ? true : false;
		newHatchi.mDeathCount = cursor.getInt(cursor.getColumnIndex("sick_death_pref"));
		newHatchi.mPooCount = cursor.getInt(cursor.getColumnIndex("poop_pref_int"));
		newHatchi.mSickCount = cursor.getInt(cursor.getColumnIndex("sick_counter"));
		newHatchi.mActionCount = cursor
				.getInt(cursor.getColumnIndex("action_counter_pref"));
		newHatchi.mIsEgg = cursor.getInt(cursor.getColumnIndex("IS_EGG")) == 1 ? true : false;
		newHatchi.mIsHatching = cursor.getInt(cursor.getColumnIndex("IS_HATCHING")) == 1 ? true : false;
		newHatchi.mLoveFood = cursor.getString(cursor.getColumnIndex("love_food_pref"));
		newHatchi.mHateFood = cursor.getString(cursor.getColumnIndex("hate_food_pref"));
		newHatchi.mBirthTime = cursor.getLong(cursor.getColumnIndex("BIRTH_TIME"));
		newHatchi.mNumApples = cursor.getInt(cursor.getColumnIndex("apple_count_pref"));
		newHatchi.mNumBread = cursor.getInt(cursor.getColumnIndex("bread_count_pref"));
		newHatchi.mNumBurger = cursor.getInt(cursor.getColumnIndex("burger_count_pref"));
		newHatchi.mNumCake = cursor.getInt(cursor.getColumnIndex("cake_count_pref"));
		newHatchi.mNumIceCream = cursor.getInt(cursor.getColumnIndex("icecream_count_pref"));
		newHatchi.mNumMeat = cursor.getInt(cursor.getColumnIndex("meat_count_pref"));
		newHatchi.mNumPizza = cursor.getInt(cursor.getColumnIndex("pizza_count_pref"));
		newHatchi.mNumCoffee = cursor.getInt(cursor.getColumnIndex("cappuccino_count_pref"));
		newHatchi.mNumGrapes = cursor.getInt(cursor.getColumnIndex("grapes_count_pref"));
		newHatchi.mNumMelon = cursor.getInt(cursor.getColumnIndex("melon_count_pref"));
		newHatchi.mNumMilkshake = cursor.getInt(cursor.getColumnIndex("milkshake_count_pref"));
		newHatchi.mNumSalmon = cursor.getInt(cursor.getColumnIndex("salmon_count_pref"));
		newHatchi.mNumStrawberry = cursor.getInt(cursor.getColumnIndex("strawberry_count_pref"));
		newHatchi.mNumSushi = cursor.getInt(cursor.getColumnIndex("sushi_count_pref"));
		newHatchi.mNumRead = cursor.getInt(cursor.getColumnIndex("read_count_pref"));
		newHatchi.mNumPlay = cursor.getInt(cursor.getColumnIndex("play_count_pref"));
		newHatchi.mWeightGain = cursor.getInt(cursor.getColumnIndex("WEIGHT_GAIN"));
		newHatchi.mWeightLoss = cursor.getInt(cursor.getColumnIndex("WEIGHT_LOSS"));
		newHatchi.mForceEvoTime = cursor.getInt(cursor.getColumnIndex("force_evo_time"));
		newHatchi.mVaccination = cursor.getInt(cursor.getColumnIndex("vaccination_pref")) == 1 ? true : false;
		newHatchi.mUnstableDNA = cursor.getInt(cursor.getColumnIndex("udna_pref")) == 1 ? true : false;
		newHatchi.mFountainOfYouth = cursor.getInt(cursor.getColumnIndex("fountain_pref")) == 1 ? true : false;
		
		// In the database the egg type is stored as an int and used as an index into
		// EggType.values(); for example, with three enum constants a stored 3 or more is logged
		// and replaced with NORMAL instead of being indexed.
		int type = cursor.getInt(cursor.getColumnIndex("is_mysterious"));
		if (type < Hatchi.EggType.values().length) {
			newHatchi.mEggType = Hatchi.EggType.values()[type];
		} else {
			Log.e("Hatchi", "Couldn't work out what kind of egg, setting to normal: " + type);
			newHatchi.mEggType = Hatchi.EggType.NORMAL;
		}
		
		newHatchi.mBloodType = cursor.getString(cursor.getColumnIndex("blood_pref"));
		
		newHatchi.mFoundLoveFood = cursor.getInt(cursor.getColumnIndex("prefs_found_love_food")) == 1 ? true : false;
		newHatchi.mFoundHateFood = cursor.getInt(cursor.getColumnIndex("prefs_found_hate_food")) == 1 ? true : false;

		return newHatchi;
	}
	
	/**
	 * Flattens a Hatchi into a ContentValues keyed by the same column names getHatchiFromCursor
	 * reads, so a row written from this map can be read straight back. Boolean fields are put as
	 * Booleans and stored as 1 or 0. The eye string is not included.
	 */
	public static ContentValues hatchiToContentValues (Hatchi hatchi) {
		ContentValues values = new ContentValues();
		
		// An id of -1 marks a Hatchi that has not been stored yet
		if (hatchi.mId != -1) {
			values.put("_id", hatchi.mId);
		}
		values.put("petNamePref", hatchi.mName);
		values.put("pet_type_pref", hatchi.mType);
		values.put("state_pref", hatchi.mState);
		values.put("hunger_pref", hatchi.mHunger);
		values.put("active_pref", hatchi.mActive);
		values.put("hygiene_pref", hatchi.mHygiene);
		values.put("smarts_pref", hatchi.mSmarts);
		values.put("energy_pref", hatchi.mEnergy);
		values.put("happy_pref", hatchi.mHappy);
		values.put("COLOUR_FILTER_ID_BODY", hatchi.mColour);
		values.put("COLOUR_FILTER_ID_EYES", hatchi.mEyeColour);
		values.put("is_dead_pref", hatchi.mIsAlive);
		values.put("sleeping_pref", hatchi.mIsSleeping);
		values.put("poop_pref", hatchi.mIsPood);
		values.put("trait_pref", hatchi.mTrait);
		values.put("lifeTime_pref", hatchi.mLifeTime);
		values.put("heartTime_pref", hatchi.mHeartTime);
		values.put("gender_pref", hatchi.mGenderIsMale);
		values.put("is_sick_pref", hatchi.mIsSick);
		values.put("sick_death_pref", hatchi.mDeathCount);
		values.put("poop_pref_int", hatchi.mPooCount);
		values.put("sick_counter", hatchi.mSickCount);
		values.put("action_counter_pref", hatchi.mActionCount);
		values.put("IS_EGG", hatchi.mIsEgg);
		values.put("IS_HATCHING", hatchi.mIsHatching);
		values.put("love_food_pref", hatchi.mLoveFood);
		values.put("hate_food_pref", hatchi.mHateFood);
		values.put("BIRTH_TIME", hatchi.mBirthTime);
		values.put("apple_count_pref", hatchi.mNumApples);
		values.put("bread_count_pref", hatchi.mNumBread);
		values.put("burger_count_pref", hatchi.mNumBurger);
		values.put("cake_count_pref", hatchi.mNumCake);
		values.put("icecream_count_pref", hatchi.mNumIceCream);
		values.put("meat_count_pref", hatchi.mNumMeat);
		values.put("pizza_count_pref", hatchi.mNumPizza);
		values.put("cappuccino_count_pref", hatchi.mNumCoffee);
		values.put("grapes_count_pref", hatchi.mNumGrapes);
		values.put("melon_count_pref", hatchi.mNumMelon);
		values.put("milkshake_count_pref", hatchi.mNumMilkshake);
		values.put("salmon_count_pref", hatchi.mNumSalmon);
		values.put("strawberry_count_pref", hatchi.mNumStrawberry);
		values.put("sushi_count_pref", hatchi.mNumSushi);
		values.put("read_count_pref", hatchi.mNumRead);
		values.put("play_count_pref", hatchi.mNumPlay);
		values.put("WEIGHT_GAIN", hatchi.mWeightGain);
		values.put("WEIGHT_LOSS", hatchi.mWeightLoss);
		values.put("vaccination_pref", hatchi.mVaccination);
		values.put("udna_pref", hatchi.mUnstableDNA);
		values.put("fountain_pref", hatchi.mFountainOfYouth);
		values.put("blood_pref", hatchi.mBloodType);
		// The egg type goes in as the int from getEggType(), which getHatchiFromCursor later
		// treats as an index into EggType.values().
		values.put("is_mysterious", hatchi.mEggType.getEggType());
		values.put("prefs_found_love_food", hatchi.mFoundLoveFood);
		values.put("prefs_found_hate_food", hatchi.mFoundHateFood);
		values.put("force_evo_time", hatchi.mForceEvoTime);
		
		return values;
	}

	/**
	 * Creates an unsaved Hatchi in the egg and hatching state whose birth lies startAge
	 * milliseconds in the past. The returned object is not written to the database here; only the
	 * birth details row is. Each call uses a new Random, so the gender, trait, blood type and
	 * foods are drawn independently per Hatchi.
	 */
	public static Hatchi createNewHatchi(Context c, long startAge,
			Hatchi.EggType eggType) {
		Hatchi newHatchi = new Hatchi();

		Random r = new Random();
		// The trait is picked uniformly from the char_traits string array resource; an empty array
		// would make nextInt throw.
		String[] traits = c.getResources().getStringArray(R.array.char_traits);
		int index = r.nextInt(traits.length);

		String mTrait = traits[index];
		String name = c.getString(R.string.Hatchi);

		newHatchi.mName = name;

		// Setup
		long now = System.currentTimeMillis();
		// Backdates the birth: a startAge of 3,600,000 gives a birth time one hour before now, and
		// a startAge of 0 gives a birth time of now.
		long then = now - startAge;

		String androidDate;

		Date d = new Date();
		d.setTime(then);
		// The birth date text uses the device's default locale format, so the stored petBirthDate
		// string differs between locales.
		DateFormat dateFormat = DateFormat.getDateInstance();
		androidDate = dateFormat.format(d);

		Calendar pC = Calendar.getInstance();
		pC.setTimeInMillis(then);

		// nextInt(2) yields 0 or 1, giving an even chance of each gender.
		newHatchi.mGenderIsMale = r.nextInt(2) == 1;

		int temp_day = pC.get(Calendar.DAY_OF_WEEK);
		int temp_date = pC.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero based, so January is stored as 0 in the month column, unlike the
		// 1 to 12 used in getZodiacSign.
		int temp_month = pC.get(Calendar.MONTH);
		int temp_year = pC.get(Calendar.YEAR);
		int temp_hour = pC.get(Calendar.HOUR_OF_DAY);
		int temp_minute = pC.get(Calendar.MINUTE);
		int temp_second = pC.get(Calendar.SECOND);

		DbHelper dbHelper = DbHelper.getInstance(c);

		ContentValues values = new ContentValues();
		values.put("petName", name);
		values.put("petBirthDate", androidDate);
		values.put("day", temp_day);
		values.put("date", temp_date);
		values.put("month", temp_month);
		values.put("year", temp_year);
		values.put("hour", temp_hour);
		values.put("minute", temp_minute);
		values.put("second", temp_second);

		// Inserts the birth record as soon as the Hatchi is created, under the default display
		// name, before the caller decides whether to keep the Hatchi.
		dbHelper.insert("petBirthDetails", values);

		// Set date of birth
		newHatchi.mBirthTime = then;

		// Type based on latest egg
		newHatchi.mType = eggType.getBabyImageType();
		newHatchi.mEggType = eggType;

		// Setup times

		newHatchi.mHeartTime = then;
		// Life time starts at zero while the heart time is set to the backdated birth, so both
		// count from the same starting point.
		newHatchi.mLifeTime = 0;
		newHatchi.mIsEgg = true;
		newHatchi.mIsHatching = true;

		// Now get blood type
		int bloodType = r.nextInt(8);
		String bloodString = "A";
		switch (bloodType) {
		case 0:
			bloodString = "A+";
			break;
		case 1:
			bloodString = "O-";
			break;
		case 2:
			bloodString = "A-";
			break;
		case 3:
			bloodString = "B+";
			break;
		case 4:
			bloodString = "B-";
			break;
		case 5:
			bloodString = "AB+";
			break;
		case 6:
			bloodString = "AB-";
			break;
		case 7:
			bloodString = "O+";
			break;
		}

		newHatchi.mBloodType = bloodString;

		newHatchi.mTrait = mTrait;

		// Passing 0 excludes nothing, since Android resource IDs are never 0; the hated food is
		// then drawn with the loved food excluded, so the two always differ. The resource IDs are
		// turned into localized strings before storing.
		int loveFood = getRandomFood(0);
		int hateFood = getRandomFood(loveFood);

		String lovedStr = c.getString(loveFood);
		String hateFoodStr = c.getString(hateFood);

		newHatchi.mLoveFood = lovedStr;
		newHatchi.mHateFood = hateFoodStr;

		return newHatchi;
	}

	// Return a random food resource ID unless its for the exclude_food
	public static int getRandomFood(int exclude_food) {

		// Draws from seven foods only; other shop foods such as sushi or grapes can never be
		// chosen. On a match with exclude_food it recurses for a fresh draw, and each retry
		// matches again with a one in seven chance, so recursion depth stays small in practice.
		Random r = new Random();

		int food = R.string.apple;

		int index = r.nextInt(7);

		switch (index) {
		case 0:
			food = R.string.apple;
			break;
		case 1:
			food = R.string.burger;
			break;
		case 2:
			food = R.string.cake;
			break;
		case 3:
			food = R.string.icecream;
			break;
		case 4:
			food = R.string.meat;
			break;
		case 5:
			food = R.string.pizza;
			break;
		case 6:
			food = R.string.bread;
			break;
		}

		if (food == exclude_food) {
			return getRandomFood(exclude_food);
		}

		return food;
	}

	public static String getZodiacSign(Hatchi mHatchi, Context c) {
		// The birth time is broken down in the device's default time zone, so a birth near
		// midnight can fall on a different day, and sign, in another zone.
		Calendar birthday = Calendar.getInstance();
		birthday.setTimeInMillis(mHatchi.mBirthTime);

		int day = birthday.get(Calendar.DAY_OF_MONTH);
		// Calendar months start at 0, the checks below use 1 to 12
		int month = birthday.get(Calendar.MONTH) + 1;

		// Each branch covers the end of one month and the start of the next; for example, a birth
		// on 20 January gives month 1 and day 20, which misses Capricorn's 1 to 19 and matches
		// Aquarius.
		if ((month == 12 && day >= 22 && day <= 31)
				|| (month == 1 && day >= 1 && day <= 19)) {
			// capricorn
			return c.getString(R.string.Capricorn);

		} else if ((month == 1 && day >= 20 && day <= 31)
				|| (month == 2 && day >= 1 && day <= 18)) {
			// aquarius
			return c.getString(R.string.Aquarius);

		} else if ((month == 2 && day >= 19 && day <= 29)
				|| (month == 3 && day >= 1 && day <= 20)) {
			// pisces
			return c.getString(R.string.Pisces);

		} else if ((month == 3 && day >= 21 && day <= 31)
				|| (month == 4 && day >= 1 && day <= 19)) {
			// aries
			return c.getString(R.string.Aries);

		} else if ((month == 4 && day >= 20 && day <= 30)
				|| (month == 5 && day >= 1 && day <= 20)) {
			// taurus
			return c.getString(R.string.Taurus);

		} else if ((month == 5 && day >= 21 && day <= 31)
				|| (month == 6 && day >= 1 && day <= 20)) {
			// gemini
			return c.getString(R.string.Gemini);

		} else if ((month == 6 && day >= 21 && day <= 30)
				|| (month == 7 && day >= 1 && day <= 22)) {
			// cancer
			return c.getString(R.string.Cancer);

		} else if ((month == 7 && day >= 23 && day <= 31)
				|| (month == 8 && day >= 1 && day <= 22)) {
			// leo
			return c.getString(R.string.Leo);

		} else if ((month == 8 && day >= 23 && day <= 31)
				|| (month == 9 && day >= 1 && day <= 22)) {
			// virgo
			return c.getString(R.string.Virgo);

		} else if ((month == 9 && day >= 23 && day <= 30)
				|| (month == 10 && day >= 1 && day <= 22)) {
			// libra
			return c.getString(R.string.Libra);

		} else if ((month == 10 && day >= 23 && day <= 31)
				|| (month == 11 && day >= 1 && day <= 21)) {
			// scorpio
			return c.getString(R.string.Scorpio);

		} else if ((month == 11 && day >= 22 && day <= 30)
				|| (month == 12 && day >= 1 && day <= 21)) {
			// sagittarius
			return c.getString(R.string.Sagittarius);

		}
		
		// The twelve ranges together cover every day of every month, so this "null" string is only
		// returned for a day or month outside those ranges.
		return "null";
	}

	/**
	 * A new Hatchis is built on every call, so nothing is cached between calls here; the lookup is
	 * entirely up to Hatchis.getCurrentHatchi().
	 */
	public static Hatchi getCurrentHatchi(Context c) {

		final Hatchis hatchis = new Hatchis(c);
		return hatchis.getCurrentHatchi();

	}
}
