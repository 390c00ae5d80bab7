/*
 * Defines thirteen achievements with IDs 0 to 12, each paired with two description string
 * resources. completeAchievement broadcasts a completion intent carrying the ID. If MainActivity
 * is not in the foreground, it also appends the ID to a queue kept in the default
 * SharedPreferences. processPending later replays that queue through completeAchievement and then
 * resets the queue count. A separate preference flag records whether the sign-in dialog has been
 * shown.
 */
package com.garmerio.hatchilib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Achievements {
	/**
	 * This is the intent action that completion broadcasts are sent with, and receivers read the
	 * achievement ID from the ACHIEVEMENT_NAME extra.
	 */
	public final static String ACHIEVEMENT_COMPLETE = "achievementComplete";
	public final static String ACHIEVEMENT_NAME = "achievementName";
	/**
	 * Also used as the key prefix for queued entries, which are stored as "achievement0",
	 * "achievement1", and so on.
	 */
	public final static String ACHIEVEMENT = "achievement";
	/**
	 * Counts the queued entries, and a missing value reads as 0.
	 */
	private static final String ACHIEVEMENTS_PENDING = "NUM_ACHIEVEMENTS_PENDING";
	private static final String GOOGLE_LOGIN_SHOWN = "google_login";

	//Achievement - Facebook Description
	private static final int FB_7DAYS = R.string.fb_achievement_7_days;
	private static final int FB_1MONTH = R.string.fb_achievement_1_month;
	private static final int FB_1YEAR = R.string.fb_achievement_1_year;
	private static final int FB_TEEN = R.string.fb_achievement_reach_teen;
	private static final int FB_MASTER = R.string.fb_achievement_pet_master;

	private static final int FB_ADULT = R.string.fb_achievement_reach_adult;
	private static final int FB_ALL_EVO = R.string.fb_achievement_see_all_evolutions;
	private static final int FB_DOCTOR = R.string.fb_achievement_cure_sick;
	private static final int FB_RELEASE = R.string.fb_achievement_release_pet;
	private static final int FB_FAV_FOOD = R.string.fb_achievement_find_fav_food;

	private static final int FB_50_WINS = R.string.fb_achievement_battle_50_wins;
	private static final int FB_10_IN_ROW = R.string.fb_achievement_battle_10_in_row;
	private static final int FB_ALL_PERFECTS = R.string.fb_achievement_battle_all_perfect;

	//Achievement - Google Plus Description
	private static final int GP_7DAYS = R.string.gp_achievement_7_days;
	private static final int GP_1MONTH = R.string.gp_achievement_1_month;
	private static final int GP_1YEAR = R.string.gp_achievement_1_year;
	private static final int GP_TEEN = R.string.gp_achievement_reach_teen;
	private static final int GP_MASTER = R.string.gp_achievement_pet_master;


	private static final int GP_ADULT = R.string.gp_achievement_reach_adult;
	private static final int GP_ALL_EVO = R.string.gp_achievement_see_all_evolutions;
	private static final int GP_DOCTOR = R.string.gp_achievement_cure_sick;
	private static final int GP_RELEASE = R.string.gp_achievement_release_pet;
	private static final int GP_FAV_FOOD = R.string.gp_achievement_find_fav_food;

	private static final int GP_50_WINS = R.string.gp_achievement_battle_win_50;
	private static final int GP_10_IN_ROW = R.string.gp_achievement_battle_10_in_row;
	private static final int GP_ALL_PERFECTS = R.string.gp_achievement_battle_all_perfects;

	//Achievement : Description ID strings
	public final static Achievement SURVIVE_WEEK = new Achievement(0, GP_7DAYS, FB_7DAYS); //7 days
	public final static Achievement SURVIVE_MONTH = new Achievement(1, GP_1MONTH, FB_1MONTH);
	public final static Achievement SURVIVE_YEAR = new Achievement(2, GP_1YEAR, FB_1YEAR);
	public final static Achievement REACH_TEEN = new Achievement(3, GP_TEEN, FB_TEEN);
	public final static Achievement REACH_ADULT = new Achievement(4, GP_ADULT, FB_ADULT);
	public final static Achievement SEE_ALL_EVO = new Achievement(5, GP_ALL_EVO, FB_ALL_EVO);
	public final static Achievement CURE_SICK = new Achievement(6, GP_DOCTOR, FB_DOCTOR);
	public final static Achievement RELEASE_HATCHI = new Achievement(7, GP_RELEASE, FB_RELEASE);
	public final static Achievement FIND_FAV_FOOD = new Achievement(8, GP_FAV_FOOD, FB_FAV_FOOD);
	public final static Achievement RAISE_3_HATCHIS = new Achievement(9, GP_MASTER, FB_MASTER);
	public final static Achievement BATTLE_ALL_PERFECTS = new Achievement(10, GP_ALL_PERFECTS, FB_ALL_PERFECTS);
	public final static Achievement BATTLE_10_IN_ROW = new Achievement(11, GP_10_IN_ROW, FB_10_IN_ROW);
	public final static Achievement BATTLE_50_WINS = new Achievement(12, GP_50_WINS, FB_50_WINS);

	/**
	 * getAchievement scans this table by mId, so a stored ID whose achievement is not listed here
	 * resolves to null.
	 */
	private static final Achievement ACHIEVEMENTS[] = {
		SURVIVE_WEEK, SURVIVE_MONTH, SURVIVE_YEAR, REACH_TEEN, REACH_ADULT,
		SEE_ALL_EVO, CURE_SICK, RELEASE_HATCHI, FIND_FAV_FOOD,
		RAISE_3_HATCHIS, BATTLE_ALL_PERFECTS, BATTLE_10_IN_ROW, BATTLE_50_WINS
	};

	static void processPending(Context c) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		int num_achievements = p.getInt(ACHIEVEMENTS_PENDING, 0);

		for (int i = 0; i < num_achievements; i++) {
			// A missing slot reads as -1 and is skipped; an ID with no entry in the table gives
			// null, which completeAchievement ignores.
			int ach = p.getInt(ACHIEVEMENT + i, -1);
			if (ach >= 0) {
				completeAchievement(c, getAchievement(ach));
			}
		}
		// The count is reset only after the loop, and the old slot entries are left in place to be
		// overwritten from slot 0 the next time something is queued.
		SharedPreferences.Editor e = p.edit();
		e.putInt(ACHIEVEMENTS_PENDING, 0);
		e.commit();
	}

	static void completeAchievement(Context c, Achievement achievementname) {
		if(achievementname != null)  {
			// notify watchers
			if(achievementname.mFacebook_id != -1) {
				Intent i = new Intent(ACHIEVEMENT_COMPLETE);
				i.putExtra(ACHIEVEMENT_NAME, achievementname.mId);
				c.sendBroadcast(i);
			}
			// and store for later if it happened while we weren't watching
			if(!MainActivity.isForeground) {
				SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
				int num_achievements = p.getInt(ACHIEVEMENTS_PENDING, 0);
				SharedPreferences.Editor e = p.edit();
				// For example, with a count of 2, the ID is written under "achievement2" and the
				// count becomes 3; commit writes both values synchronously.
				e.putInt(ACHIEVEMENT + num_achievements, achievementname.mId);
				e.putInt(ACHIEVEMENTS_PENDING, num_achievements + 1);
				e.commit();
			}
		}
	}
	/**
	 * Returns an achievement object from the given achievementId integer.
	 */
	static Achievement getAchievement(int achievementId) {

		// The loop matches on mId, not on the array index, though the two are the same here
		// because the IDs 0 to 12 appear in order.
		for (int i = 0; i < ACHIEVEMENTS.length; i++) {
			if (ACHIEVEMENTS[i].mId == achievementId) {
				return ACHIEVEMENTS[i];
			}
		}
		return null;
	}
	/**
	 * Check if the user has seen the sign in/out dialog.
	 */
	public static boolean achievementSignInShown(Context context) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		// This returns false if the flag has never been written.
		return p.getBoolean(GOOGLE_LOGIN_SHOWN, false);
	}
	/**
	 * Set the shared preferences based on boolean shown.
	 */
	public static void setAchievementSignInShown(Context context, boolean shown) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = p.edit();
		e.putBoolean(GOOGLE_LOGIN_SHOWN, shown);
		e.commit();
	}
}
