/*
 * Switches that depend on the build variant, all keyed on the running package name through exact
 * string comparisons. init sets ANDROID_MARKET_LICENSING, and the static helpers sort the package
 * into store families. They also pick the key passed to FlurryAgent and build the feedback email
 * subject from the version name and those flags. A package that none of the helpers lists falls
 * into the default branch of each one.
 */
package com.garmerio.hatchilib;

import android.content.Context;

import com.flurry.android.FlurryAgent;

public class Build {

	public static final boolean AUTO_TRANSACTION_RESTORE = true;

	static boolean ANDROID_MARKET_LICENSING = false;

	static String reviewText = "For Review";
	static final String Key = "YOUR_PLAY_LICENSE_KEY";

	static final String flurryKeyPlayFree = "YOUR_FLURRY_KEY_PLAY_FREE";//release/play free
	static final String flurryKeyPlayPaid = "YOUR_FLURRY_KEY_PLAY_PAID";//release/play paid
	public static String flurryKeyAmazonPaid = "YOUR_FLURRY_KEY_AMAZON_PAID";

	//Subscription expiry for Google Play
	final static int play_expiry_day = 8;
	final static int play_expiry_month = 8;
	final static int play_expiry_year = 12;
	/**
	 * Has to run before ANDROID_MARKET_LICENSING is read; the flag ends up true for exactly one
	 * package name and false for all the others.
	 */
	static void init(Context context)
	{
		String packageName = context.getPackageName();

		if (packageName.equals("com.garmerio.hatchi")) {
			ANDROID_MARKET_LICENSING = true;
		} else if (packageName.equals("com.garmerio.hatchi.amazon.paid"))//amazon version
		{
			ANDROID_MARKET_LICENSING = false;
		} else if (packageName.equals("com.garmerio.hatchi.amazon.free"))//amazon version
		{
			ANDROID_MARKET_LICENSING = false;
		} else {
			ANDROID_MARKET_LICENSING = false;
		}
	}

	/**
	 * Returns null for the amazon free package and for any unlisted package, so callers have to
	 * handle a null key; the blackberry package shares flurryKeyPlayPaid.
	 */
	public static String getFlurryKey(Context context) {
		String key = null;
		String packageName = context.getPackageName();
		if (packageName.equals("com.garmerio.hatchi.amazon.free")) {//amazon version
			key = null;
		} else if (packageName.equals("com.garmerio.hatchi.amazon.paid"))//amazon version
		{
			key = flurryKeyAmazonPaid;
		} else if (packageName.equals("com.garmerio.hatchi")) {
			key = flurryKeyPlayPaid;
		} else if (packageName.equals("com.garmerio.ht")) {
			key = flurryKeyPlayFree;
		} else if (packageName.equals("com.garmerio.hatchi.blackberry"))//blackberry version
		{
			key = flurryKeyPlayPaid;
		}
		return key;
	}	
	public static boolean isAmazon(Context context) {
		String packageName = context.getPackageName();
		return packageName.equals("com.garmerio.hatchi.amazon.free")
		|| packageName.equals("com.garmerio.hatchi.amazon.paid");
	}

	public static boolean isBlackberry(Context context) {
		return context.getPackageName().equals("com.garmerio.hatchi.blackberry");
	}



	public static boolean isPlay(Context context) {
		String packageName = context.getPackageName();
		return packageName.equals("com.garmerio.hatchi")
		|| packageName.equals("com.garmerio.ht");
	}

	/**
	 * Works by exclusion: it is true for every package except the three paid ones, so an unknown
	 * package counts as free to play.
	 */
	public static boolean FREE_TO_PLAY(Context context) {
		String packageName = context.getPackageName();
		return !packageName.equals("com.garmerio.hatchi") //android market PAID
		&& !packageName.equals("com.garmerio.hatchi.amazon.paid")
		&& !packageName.equals("com.garmerio.hatchi.blackberry");
	}

	/**
	 * With version name V, a free amazon package whose user has purchased gives "Hatchi Android vV
	 * feedback (A/ F,UG)", and a paid play package gives "Hatchi Android vV feedback (P)".
	 */
	public static String getEmailSubject(Context context) {
		String version = getVersionName(context);
		boolean freeToPlay = FREE_TO_PLAY(context);
		String msg = (freeToPlay ? "(Free) " : "");
		String emailSubject = "Hatchi Android v" + version + " feedback";
		emailSubject += " (";
		if (isAmazon(context))
			emailSubject += "A/ ";
		if (isBlackberry(context))
			emailSubject += "B/ ";
		if (freeToPlay && MainActivity.hasPurchased(context))
			emailSubject += "F,UG)";
		else if (freeToPlay)
			emailSubject += "F)";
		else emailSubject += "P)";
		return emailSubject;
	}

	/**
	 * If the package info cannot be read, the error goes to Flurry and the result is an empty
	 * string, so the subject then reads "Hatchi Android v feedback".
	 */
	public static String getVersionName(Context context) {
		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			FlurryAgent.onError("Failed to get version", "", e);
			versionName = "";
		}
		return versionName;
	}

}
