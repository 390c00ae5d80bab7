/*
 * Shows three randomly generated pets for adoption, keeps that offer for a day, and turns a
 * confirmed, paid pick into a new living pet. The offer lives in static arrays indexed 0 to 2.
 * These are saved to and read from default shared preferences under ADOPT_ keys with the slot
 * number appended. onCreateView calls loadChars and falls back to generateNew when nothing fresh
 * is stored. A button click runs buttonListener, then confirm, then the buy dialog listener, then
 * adopt. The host activity must implement OnMakePurchaseItemsListener, which the upgrade and
 * buy-coins dialogs call.
 */
package com.garmerio.hatchilib.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.DbHelper;
import com.garmerio.hatchilib.Hatchi;
import com.garmerio.hatchilib.HatchiUtils;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdoptionFragment extends Fragment {
	/**
	 * One button per offer slot; the index matches the static arrays and is filled in
	 * onCreateView.
	 */
	private AdoptionButton[] adoptButton = new AdoptionButton[3];
	/**
	 * Wall-clock millis when the current offer was made; 0 in preferences means no offer is
	 * stored, and an offer expires 24 hours after this time.
	 */
	static long generationTime;
	/**
	 * Static, like the arrays below, so the static saveChars and loadChars overloads can reach the
	 * offer without a fragment instance; hatchiUsed marks slots already adopted.
	 */
	private static Boolean[] hatchiUsed = new Boolean[3];
	static String[] hatchiName = new String[3], hatchiEra = new String[3],
			hatchiTrait = new String[3], hatchiType = new String[3];
	/**
	 * Age of each offered pet in seconds, always below 864000 (ten days) as generated.
	 */
	static long[] hatchiAge = new long[3];
	/**
	 * Growth stage from 0 (baby) to 3 (adult), set from the age in generateNew.
	 */
	static int[] hatchiState = new int[3];
	/**
	 * price and buyNum carry the slot chosen in confirm to the buy listener, which runs later when
	 * the dialog is answered.
	 */
	private long price;
	private int buyNum;

	private TextView newHatchi;

	String[] char_names, char_traits;
	private Typeface mFont;

	private DbHelper dbHelper;

	// Listener to the parent Activity
	private OnMakePurchaseItemsListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_adoption, null);

		mFont = Typeface.createFromAsset(getActivity().getAssets(),
				"KappluschEF.otf");

		char_traits = getResources().getStringArray(R.array.char_traits);
		char_names = getResources().getStringArray(R.array.char_names);

		TextView titleText = (TextView) v.findViewById(R.id.title);
		titleText.setTypeface(mFont);

		newHatchi = (TextView) v.findViewById(R.id.newHatchiText);
		newHatchi.setTypeface(mFont);

		dbHelper = DbHelper.getInstance(getActivity().getApplication());

		adoptButton[0] = (AdoptionButton) v.findViewById(R.id.button1);
		adoptButton[1] = (AdoptionButton) v.findViewById(R.id.button2);
		adoptButton[2] = (AdoptionButton) v.findViewById(R.id.button3);

		// loadChars returns false when no offer is stored or it is over a day old, and then a
		// fresh offer is generated and saved.
		if (!loadChars()) {
			generateNew();
			saveChars(getActivity());
		}

		return v;
	}

	/**
	 * Writes the whole offer and commits it synchronously before returning.
	 */
	public static void saveChars(Context c) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		SharedPreferences.Editor ed = prefs.edit();

		ed.putLong("ADOPT_GENTIME", generationTime);

		for (int i = 0; i < 3; i++) {

			ed.putString("ADOPT_NAME" + i, hatchiName[i]);
			ed.putString("ADOPT_TRAIT" + i, hatchiTrait[i]);
			ed.putString("ADOPT_ERA" + i, hatchiEra[i]);
			ed.putLong("ADOPT_AGE" + i, hatchiAge[i]);
			ed.putString("ADOPT_TYPE" + i, hatchiType[i]);
			ed.putBoolean("ADOPT_USED" + i, hatchiUsed[i]);
			ed.putInt("ADOPT_STATE" + i, hatchiState[i]);
		}

		ed.commit();

	}

	/**
	 * Uses the same keys as the Context overload but leaves committing to the caller, so the offer
	 * can be written in one edit together with other values.
	 */
	public static void saveChars(SharedPreferences.Editor ed) {

		ed.putLong("ADOPT_GENTIME", generationTime);

		for (int i = 0; i < 3; i++) {

			ed.putString("ADOPT_NAME" + i, hatchiName[i]);
			ed.putString("ADOPT_TRAIT" + i, hatchiTrait[i]);
			ed.putString("ADOPT_ERA" + i, hatchiEra[i]);
			ed.putLong("ADOPT_AGE" + i, hatchiAge[i]);
			ed.putString("ADOPT_TYPE" + i, hatchiType[i]);
			ed.putBoolean("ADOPT_USED" + i, hatchiUsed[i]);
			ed.putInt("ADOPT_STATE" + i, hatchiState[i]);
		}

	}

	/**
	 * Restores the static arrays only; unlike the instance loadChars, it neither checks the
	 * 24-hour expiry nor touches any views.
	 */
	public static void loadChars(Context c) {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(c);

		generationTime = prefs.getLong("ADOPT_GENTIME", 0);

		for (int i = 0; i < 3; i++) {

			hatchiName[i] = prefs.getString("ADOPT_NAME" + i, "");
			hatchiTrait[i] = prefs.getString("ADOPT_TRAIT" + i, "");
			hatchiEra[i] = prefs.getString("ADOPT_ERA" + i, hatchiEra[i]);
			hatchiAge[i] = prefs.getLong("ADOPT_AGE" + i, 0);
			hatchiType[i] = prefs.getString("ADOPT_TYPE" + i, "");
			hatchiUsed[i] = prefs.getBoolean("ADOPT_USED" + i, false);
			hatchiState[i] = prefs.getInt("ADOPT_STATE" + i, 0);
		}
	}

	/**
	 * Restores the stored offer and fills the buttons, or returns false without filling anything
	 * when generationTime is 0 or older than 24 hours. Example: an offer made 25 hours ago fails
	 * the check, while one made 23 hours ago loads.
	 */
	boolean loadChars() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		generationTime = prefs.getLong("ADOPT_GENTIME", 0);

		if (generationTime == 0) {
			return false;
		}

		Calendar cal = Calendar.getInstance();

		if (generationTime < cal.getTimeInMillis() - 1000 * 60 * 60 * 24) {
			// hatchi too old, generate new
			return false;
		}

		for (int i = 0; i < 3; i++) {

			hatchiName[i] = prefs.getString("ADOPT_NAME" + i, "");
			hatchiTrait[i] = prefs.getString("ADOPT_TRAIT" + i, "");
			hatchiEra[i] = prefs.getString("ADOPT_ERA" + i, hatchiEra[i]);
			hatchiAge[i] = prefs.getLong("ADOPT_AGE" + i, 0);
			hatchiType[i] = prefs.getString("ADOPT_TYPE" + i, "");
			hatchiUsed[i] = prefs.getBoolean("ADOPT_USED" + i, false);
			hatchiState[i] = prefs.getInt("ADOPT_STATE" + i, 0);

			adoptButton[i].setDetails(hatchiName[i], ageString(hatchiAge[i]),
					hatchiEra[i], hatchiTrait[i]);
			adoptButton[i].setOnClickListener(buttonListener);

			// Slots already adopted from this offer are hidden; the others are shown.
			if (hatchiUsed[i] == true) {
				adoptButton[i].setVisibility(View.GONE);
			} else {
				adoptButton[i].setVisibility(View.VISIBLE);
			}

			// Maps the stored type key to its drawable; an unknown or empty key leaves the
			// layout's own image in place.
			String petType = hatchiType[i];

			if (petType.equals("baby")) {
				adoptButton[i].setPic(R.drawable.baby);
			} else if (petType.equals("childa")) {
				adoptButton[i].setPic(R.drawable.child_a);
			} else if (petType.equals("childb")) {
				adoptButton[i].setPic(R.drawable.child_b);
			} else if (petType.equals("teenaa")) {
				adoptButton[i].setPic(R.drawable.teen_aa);
			} else if (petType.equals("teenab")) {
				adoptButton[i].setPic(R.drawable.teen_ab);
			} else if (petType.equals("teenba")) {
				adoptButton[i].setPic(R.drawable.teen_ba);
			} else if (petType.equals("teenbb")) {
				adoptButton[i].setPic(R.drawable.teen_bb);
			} else if (petType.equals("adultaaa")) {
				adoptButton[i].setPic(R.drawable.adult_aaa);
			} else if (petType.equals("adultaab")) {
				adoptButton[i].setPic(R.drawable.adult_aab);
			} else if (petType.equals("adultaba")) {
				adoptButton[i].setPic(R.drawable.adult_aba);
			} else if (petType.equals("adultabb")) {
				adoptButton[i].setPic(R.drawable.adult_abb);
			} else if (petType.equals("adultbaa")) {
				adoptButton[i].setPic(R.drawable.adult_baa);
			} else if (petType.equals("adultbab")) {
				adoptButton[i].setPic(R.drawable.adult_bab);
			} else if (petType.equals("adultbba")) {
				adoptButton[i].setPic(R.drawable.adult_bba);
			} else if (petType.equals("adultbbb")) {
				adoptButton[i].setPic(R.drawable.adult_bbb);
			}

		}

		// set "new hatchi" time text

		long timeLeft = (generationTime + (24 * 60 * 60 * 1000))
				- cal.getTimeInMillis();

		// Splits the remaining time into whole hours and leftover minutes. Example: 5,400,000 ms
		// left gives 1 hour, then (5,400,000 - 3,600,000) / 60,000 = 30 minutes.
		long hours = (timeLeft / 1000) / 60 / 60;

		long mins = ((timeLeft - hours * 1000 * 60 * 60) / 1000) / 60;

		newHatchi.setText(String.format(getString(R.string.new_hatchis), hours,
				mins));

		return true;
	}

	// adopt a hatchi!
	void adopt(int num) {

		// read preferences

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor e = prefs.edit();

		// generate random gender
		Random rand = new Random();
		// Gender is picked 50/50 and stored as the localized Male or Female string.
		int g = rand.nextInt(2);
		if (g == 0) {
			e.putString("gender_pref", getString(R.string.Male));
		} else {
			e.putString("gender_pref", getString(R.string.Female));
		}

		// update available hatchi
		e.putBoolean("ADOPT_USED" + num, true);
		// This commit updates ADOPT_USED in preferences only; the static hatchiUsed array is left
		// as it is. The next loadChars reads the flag and hides that button.
		e.commit();

		// set the birth time so hatchi ages correctly

		Calendar cal = Calendar.getInstance();
		long caltime = cal.getTimeInMillis();

		// Backdates the birth time by the offer age so the pet is already that old. Example: an
		// age of 7200 s puts birth two hours before now.
		caltime -= hatchiAge[num] * 1000;

		Map<String, String> flurryParams = new HashMap<String, String>();
		// Age is logged in whole hours, so 7200 s is logged as 2.
		flurryParams.put("AgeHours", "" + (hatchiAge[num] / 60 / 60));
		flurryParams.put("Coins", "" + ShopActivity.getCoins(getActivity()));
		FlurryAgent.logEvent("Adoption", flurryParams);

		// Stats are reset to fresh random values before the pet is created and the screen
		// switches.
		setStats();

		e = prefs.edit();
		e.putBoolean("firstTime", false);
		e.commit();

		// The pet is created with its age in milliseconds. Its fields are then overwritten with
		// the offered name, type, trait and backdated birth time, and it is marked as a live,
		// hatched pet before being stored.
		Hatchi hatchi = HatchiUtils.createNewHatchi(getActivity(),
				hatchiAge[num] * 1000, Hatchi.EggType.NORMAL);
		hatchi.mName = hatchiName[num];
		hatchi.mType = hatchiType[num];
		hatchi.mTrait = hatchiTrait[num];
		hatchi.mBirthTime = caltime;
		hatchi.mIsEgg = false;
		hatchi.mIsHatching = false;
		hatchi.mIsAlive = true;
		Hatchis hatchis = new Hatchis(getActivity());
		hatchis.addHatchi(hatchi);

		// Brings an existing MainActivity to the front of the task if there is one, then finishes
		// this activity so the shop closes.
		Intent newIntent = new Intent(getActivity(), MainActivity.class);
		newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		getActivity().startActivity(newIntent); // start the new Activity

		getActivity().finish();

	}

	// set initial stats for the hatchi before adoption
	void setStats() {
		// Each stat is a random int from 0 to 99; sickness, death and mess flags are cleared, and
		// the heart timer restarts at now.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		SharedPreferences.Editor ed = prefs.edit();

		ed.putInt("hunger_pref", (int) (Math.random() * 100));
		ed.putInt("hygiene_pref", (int) (Math.random() * 100));
		ed.putInt("energy_pref", (int) (Math.random() * 100));
		ed.putInt("smarts_pref", (int) (Math.random() * 100));
		ed.putInt("active_pref", (int) (Math.random() * 100));
		ed.putInt("happy_pref", (int) (Math.random() * 100));
		ed.putBoolean("poop_pref", false);
		ed.putInt("sick_counter", 0);
		ed.putInt("sick_death_pref", 0);
		ed.putBoolean("is_sick_pref", false);
		ed.putBoolean("is_dead_pref", false);

		Calendar cal = Calendar.getInstance();
		ed.putLong("heartTime_pref", cal.getTimeInMillis());

		ed.commit();
	}

	// Generate 3 new hatchis
	void generateNew() {

		for (int i = 0; i < 3; i++) {

			// Random age in seconds, from 0 up to just under 864000 (ten days).
			hatchiAge[i] = (long) (Math.random() * 10 * 60 * 60 * 24);
			hatchiName[i] = char_names[(int) (Math.random() * char_names.length)];
			hatchiTrait[i] = char_traits[(int) (Math.random() * char_traits.length)];

			// Thresholds in seconds: at least 432000 is Adult, at least 259200 is Teen, at least
			// 86400 is Child, and anything less is Baby. Example: 300000 s falls between three and
			// five days, so it becomes Teen with state 2.
			if (hatchiAge[i] >= (60l * 60l * 24l * 5l)) {
				hatchiEra[i] = getString(R.string.Adult);
				hatchiState[i] = 3; // 5 days
			} else if (hatchiAge[i] >= (60l * 60l * 24l * 3l)) {
				hatchiEra[i] = getString(R.string.Teen);
				hatchiState[i] = 2; // 3 days
			} else if (hatchiAge[i] >= (60l * 60l * 24l)) {
				hatchiEra[i] = getString(R.string.Child);
				hatchiState[i] = 1; // 1 day
			} else {
				hatchiEra[i] = getString(R.string.Baby);
				hatchiState[i] = 0;
			}

			Calendar cal = Calendar.getInstance();
			// Set on every pass of the loop, so the stored value is the time taken for the last
			// slot.
			generationTime = cal.getTimeInMillis();

			adoptButton[i].setDetails(hatchiName[i], ageString(hatchiAge[i]),
					hatchiEra[i], hatchiTrait[i]);
			adoptButton[i].setOnClickListener(buttonListener);

			// All three slots start out available again in the new offer.
			hatchiUsed[i] = false;

			String petType = "";

			int num = i;

			// The type key is chosen by comparing the era back against the localized strings, so
			// it relies on the four era strings being distinct.
			if (hatchiEra[num].equals(getString(R.string.Baby))) {
				petType = "baby";
			} else if (hatchiEra[num].equals(getString(R.string.Child))) {
				if (Math.random() < 0.5) {
					petType = "childa";
				} else {
					petType = "childb";
				}
			} else if (hatchiEra[num].equals(getString(R.string.Teen))) {
				if (Math.random() < 0.25) {
					petType = "teenaa";
				} else if (Math.random() < 0.5) {
					petType = "teenab";
				} else if (Math.random() < 0.75) {
					petType = "teenba";
				} else {
					petType = "teenbb";
				}
			} else if (hatchiEra[num].equals(getString(R.string.Adult))) {
				if (Math.random() < 0.125) {
					petType = "adultaaa";
				} else if (Math.random() < 0.25) {
					petType = "adultaab";
				} else if (Math.random() < 0.375) {
					petType = "adultabb";
				} else if (Math.random() < 0.5) {
					petType = "adultaba";
				} else if (Math.random() < 0.625) {
					petType = "adultbaa";
				} else if (Math.random() < 0.75) {
					petType = "adultbab";
				} else if (Math.random() < 0.875) {
					petType = "adultbbb";
				} else {
					petType = "adultbba";
				}
			}

			// The key is stored so loadChars can pick the same drawable later.
			hatchiType[i] = petType;

			if (petType.equals("baby")) {
				adoptButton[i].setPic(R.drawable.baby);
			} else if (petType.equals("childa")) {
				adoptButton[i].setPic(R.drawable.child_a);
			} else if (petType.equals("childb")) {
				adoptButton[i].setPic(R.drawable.child_b);
			} else if (petType.equals("teenaa")) {
				adoptButton[i].setPic(R.drawable.teen_aa);
			} else if (petType.equals("teenab")) {
				adoptButton[i].setPic(R.drawable.teen_ab);
			} else if (petType.equals("teenba")) {
				adoptButton[i].setPic(R.drawable.teen_ba);
			} else if (petType.equals("teenbb")) {
				adoptButton[i].setPic(R.drawable.teen_bb);
			} else if (petType.equals("adultaaa")) {
				adoptButton[i].setPic(R.drawable.adult_aaa);
			} else if (petType.equals("adultaab")) {
				adoptButton[i].setPic(R.drawable.adult_aab);
			} else if (petType.equals("adultaba")) {
				adoptButton[i].setPic(R.drawable.adult_aba);
			} else if (petType.equals("adultabb")) {
				adoptButton[i].setPic(R.drawable.adult_abb);
			} else if (petType.equals("adultbaa")) {
				adoptButton[i].setPic(R.drawable.adult_baa);
			} else if (petType.equals("adultbab")) {
				adoptButton[i].setPic(R.drawable.adult_bab);
			} else if (petType.equals("adultbba")) {
				adoptButton[i].setPic(R.drawable.adult_bba);
			} else if (petType.equals("adultbbb")) {
				adoptButton[i].setPic(R.drawable.adult_bbb);
			}

		}

		// set "new hatchi" time text

		Calendar cal = Calendar.getInstance();
		// Just after generation this comes to about a full day, e.g. 23 hours 59 minutes.
		long timeLeft = (generationTime + (24 * 60 * 60 * 1000))
				- cal.getTimeInMillis();

		long hours = (timeLeft / 1000) / 60 / 60;

		long mins = ((timeLeft - hours * 1000 * 60 * 60) / 1000) / 60;

		newHatchi.setText(String.format(getString(R.string.new_hatchis), hours,
				mins));

		// Persists the fresh offer; onCreateView also saves right after calling this method.
		saveChars(getActivity());

	}

	// converts age in seconds to days/hours/minutes text
	String ageString(long age) {
		int days, hours, minutes;

		days = hours = minutes = 0;

		// Peels off whole days, hours and minutes by repeated subtraction and drops the leftover
		// seconds. Example: 90061 s gives 1 day, leaving 3661 s, which gives 1 hour, leaving 61 s,
		// which gives 1 minute, with 1 second ignored.
		while (age >= 86400) {
			age -= 86400;
			days++;
		}

		while (age >= 3600) {
			age -= 3600;
			hours++;
		}

		while (age >= 60) {
			age -= 60;
			minutes++;
		}

		return String.format(getString(R.string.age_string), days, hours,
				minutes);
	}

	// ask user for confirmation before buying the selected hatchi
	void confirm(int num) {
		// buyNum and price are kept in fields because the buy listener reads them after the user
		// answers. Price is 10000 * age / 864000 in integer maths: an age of 172800 s (two days)
		// costs 2000 coins, and the ten-day age cap keeps the price below 10000.
		buyNum = num;

		// price calculated at 1000 coins per day of age
		price = (10000l * hatchiAge[num]) / (60l * 60l * 24l * 10l);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setPositiveButton(getString(android.R.string.yes), buy)
				.setNegativeButton(getString(android.R.string.no), null)
				.setTitle(getString(R.string.adoption))
				.setMessage(String.format(getString(R.string.adoption_cost), price));

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	// listen to the "purchase hatchi" response
	android.content.DialogInterface.OnClickListener buy = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// if there's no space or not enough coins, notify; else adopt the hatchi
			Hatchis hatchis = new Hatchis(getActivity());
			// Space is checked before coins, so coins are only spent when there is room for
			// another pet; the int cast keeps the value because price stays below 10000.
			if (!hatchis.freeHatchiSpace()) {
				showNoSpaceDialog();
			} else {
				if (!ShopActivity.spendCoins(getActivity(), (int) price)) {
					// Show dialog to Notify that user does not have enough
					// coins to buy item
					showNotEnoughCoinsDialog();
					MainActivity.playSoundfromService(getActivity(), R.raw.cancel);
				} else {
					adopt(buyNum);
					MainActivity.playSoundfromService(getActivity(), R.raw.select);
				}
			}
		}

	};

	// listen to the "buy coins" response
	android.content.DialogInterface.OnClickListener buyCoins = new android.content.DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Hands the request to the host activity, whose listener type onAttach enforces.
			listener.onBuyCoins();
		}

	};

	// when a hatchi button is clicked, confirm the adoption
	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MainActivity.playSoundfromService(getActivity(), R.raw.select);
			// Free-to-play builds without a purchase get the upgrade prompt instead of the price
			// dialog.
			if (Build.FREE_TO_PLAY(getActivity())
					&& !MainActivity.hasPurchased(getActivity())) {
				showMustUpgradeToPaidToAdpotDialog();
			} else {
				// The clicked view is matched by identity against the three buttons to pick the
				// slot.
				if (v == adoptButton[0]) {
					confirm(0);
				}
				if (v == adoptButton[1]) {
					confirm(1);
				}
				if (v == adoptButton[2]) {
					confirm(2);
				}
			}
		}

	};
	DialogInterface.OnClickListener upgradeListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Delegates the upgrade to the host activity's listener.
			listener.onPurchaseUpgradeClicked();

		}
	};

	private void showMustUpgradeToPaidToAdpotDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setNegativeButton(R.string.Not_now, null)
				.setPositiveButton(R.string.Upgrade, upgradeListener)
				.setTitle(getString(R.string.Sorry))
				.setMessage(R.string.upgrade_adopt);
		AlertDialog dialog = builder.create();

		dialog.show();
	}
	
	private void showNoSpaceDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity())
				.setPositiveButton(getString(android.R.string.ok), null)
				.setMessage(getString(R.string.no_space));				
		AlertDialog dialog = builder.create();

		dialog.show();		
	}
	
	private void showNotEnoughCoinsDialog(){
		// OK leads to buyCoins, which passes the request on to the host activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity())
				.setPositiveButton(getString(android.R.string.ok), buyCoins)
				.setNegativeButton(getString(R.string.No_thanks), null)
				.setTitle(getString(R.string.adoption))
				.setMessage(R.string.not_enough_coins_for_this);
		AlertDialog dialog = builder.create();

		dialog.show();		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			listener = (OnMakePurchaseItemsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnMakePurchaseItemsListener");
		}
	}
}
