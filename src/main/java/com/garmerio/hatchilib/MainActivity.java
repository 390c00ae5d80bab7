package com.garmerio.hatchilib;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garmerio.hatchilib.shop.ShopActivity;
import com.garmerio.views.HatchiView;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.util.Calendar;
import java.util.Map;

/**
 * The pet screen: shows the current hatchi and its six stats. It also holds the statics that the
 * service, widget, shop and views share.
 */
public class MainActivity extends BaseGameActivity {

	private static final String PURCHASED_PREF = "hasPurchased";
	private static final int REFRESH_DELAY = 1000;
	private static final String WILD_HATCHI_IMAGE_BASE = "https://www.facebook.com/hatchiapp/wild/";

	public static Typeface mFont;
	public static boolean isForeground = false;

	// Animation state read by the views
	public static boolean eatingFlag = false;
	public static int cleanIndex = 0;
	public static int playingIndex = 1;
	public static float BALL_VERTICAL_MOVEMENT = 0;
	public static float pet_eyes_position = Constants.BABY_EYE_POSITION;
	private static int eyesViewHeight = 0;

	private static MediaPlayer mp = null;

	private Hatchis mHatchis;
	private BackgroundSelector mBackgroundSelector;
	private HatchiView mHatchiView;
	private TextView[] mStatTexts;
	private ProgressBar[] mStatBars;
	private Handler mRefreshHandler = new Handler();
	private Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			showHatchi();
			mRefreshHandler.postDelayed(this, REFRESH_DELAY);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
		mHatchis = new Hatchis(this);
		if (mHatchis.getCurrentHatchi() == null) {
			// Nothing left to show: the main menu starts a new hatchi.
			startActivity(new Intent(this, WelcomeScreen.class).putExtra(WelcomeScreen.NEW_HATCHI, true));
			finish();
			return;
		}

		mHatchiView = (HatchiView) findViewById(R.id.hatchiView);
		mStatTexts = new TextView[] { (TextView) findViewById(R.id.hunger), (TextView) findViewById(R.id.happy),
				(TextView) findViewById(R.id.hygiene), (TextView) findViewById(R.id.smarts),
				(TextView) findViewById(R.id.energy), (TextView) findViewById(R.id.active) };
		mStatBars = new ProgressBar[] { (ProgressBar) findViewById(R.id.hungerBarw), (ProgressBar) findViewById(R.id.happyBarw),
				(ProgressBar) findViewById(R.id.hygieneBarw), (ProgressBar) findViewById(R.id.smartsBarw),
				(ProgressBar) findViewById(R.id.energyBarw), (ProgressBar) findViewById(R.id.activeBarw) };
		for (TextView t : mStatTexts)
			t.setTypeface(mFont);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		mHatchis.refreshList();
		if (mHatchis.getCurrentHatchi() != null)
			catchupTime(this, true, mHatchis.getCurrentHatchiIndex());
		mRefreshHandler.post(mRefresh);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		mRefreshHandler.removeCallbacks(mRefresh);
	}

	/**
	 * Shows the current hatchi from storage, so changes made by the service or the shop appear.
	 */
	void showHatchi() {
		mHatchis.refreshList();
		Hatchi hatchi = mHatchis.getCurrentHatchi();
		if (hatchi == null)
			return;
		mHatchiView.setHatchi(hatchi);
		eyesViewHeight = mHatchiView.getHeight();
		int[] stats = { hatchi.mHunger, hatchi.mHappy, hatchi.mHygiene, hatchi.mSmarts, hatchi.mEnergy, hatchi.mActive };
		for (int i = 0; i < stats.length; i++) {
			mStatBars[i].setProgress(stats[i]);
		}
	}

	/**
	 * Fades the background chooser out, then shows the chosen background behind the hatchi.
	 */
	public void endBackgroundChooserSlowly(Context context) {
		final BackgroundSelector selector = mBackgroundSelector;
		mBackgroundSelector = null;
		showBackground();
		if (selector == null)
			return;
		selector.end();
		AlphaAnimation fade = new AlphaAnimation(1, 0);
		fade.setDuration(300);
		fade.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((ViewGroup) selector.getParent()).removeView(selector);
			}
		});
		selector.startAnimation(fade);
	}

	void showBackground() {
		int bg = PreferenceManager.getDefaultSharedPreferences(this).getInt("CURRENT_BACKGROUND", 0);
		findViewById(R.id.hatchiView).setBackgroundResource(BackgroundAdapter.mImageIds[bg]);
	}

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}

	/**
	 * The full game, bought once on the free-to-play build.
	 */
	public static boolean hasPurchased(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PURCHASED_PREF, false);
	}

	public static void playSoundfromService(Context context, int sound) {
		if (mp != null)
			mp.release();
		mp = MediaPlayer.create(context, sound);
		if (mp != null) {
			mp.setVolume(getAppVolumeUnmixed(context), getAppVolumeUnmixed(context));
			mp.start();
		}
	}

	public static float getAppVolumeUnmixed(Context context) {
		return HatchiWidgetNew.getAppVolumeUnmixed(context);
	}

	/**
	 * The divisor of the body height that places the eyes, by stage and form.
	 */
	public static float getEyesHeight(int state, String type) {
		switch (state) {
		case Constants.STATE_ADULT:
			if (Constants.M_ADULT_AA.equals(type))
				return Constants.ADULT_EYE_POSITION_M_ADULT_AA;
			if (Constants.M_ADULT_AB.equals(type))
				return Constants.ADULT_EYE_POSITION_M_ADULT_AB;
			if (Constants.M_ADULT_BA.equals(type))
				return Constants.ADULT_EYE_POSITION_M_ADULT_BA;
			return Constants.ADULT_EYE_POSITION;
		case Constants.STATE_TEEN:
			if (Constants.M_TEEN_B.equals(type))
				return Constants.TEEN_EYE_POSITION_M_TEEN_B;
			return Constants.TEEN_EYE_POSITION;
		case Constants.STATE_CHILD:
			return Constants.CHILD_EYE_POSITION;
		default:
			return Constants.BABY_EYE_POSITION;
		}
	}

	public static int getPetState(String type) {
		if (type.contains("adult"))
			return Constants.STATE_ADULT;
		if (type.contains("teen"))
			return Constants.STATE_TEEN;
		if (type.contains("child"))
			return Constants.STATE_CHILD;
		return Constants.STATE_BABY;
	}

	public static int getEyesViewHeight() {
		return eyesViewHeight;
	}

	/**
	 * Copies every entry of from into to; with clear set, to keeps nothing else.
	 */
	public static void copyPrefs(SharedPreferences from, SharedPreferences to, boolean clear) {
		SharedPreferences.Editor ed = to.edit();
		if (clear)
			ed.clear();
		for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
			Object v = entry.getValue();
			String key = entry.getKey();
			if (v instanceof Boolean)
				ed.putBoolean(key, (Boolean) v);
			else if (v instanceof Float)
				ed.putFloat(key, (Float) v);
			else if (v instanceof Integer)
				ed.putInt(key, (Integer) v);
			else if (v instanceof Long)
				ed.putLong(key, (Long) v);
			else if (v instanceof String)
				ed.putString(key, (String) v);
		}
		ed.commit();
	}

	public static void updateWidget(Context context) {
		Intent intent = new Intent("com.garmerio.hatchi.WIDGET_REFRESH");
		intent.setClass(context, HatchiWidgetNew.class);
		context.sendBroadcast(intent);
	}

	public static int widgetCount(Context context) {
		return AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, HatchiWidgetNew.class)).length;
	}

	/**
	 * Runs the heartbeat's rates over the ticks missed since the hatchi's heart time, then saves
	 * it and lets it evolve. The pet screen passes fromPetScreen; the service and boot do not.
	 */
	public static void catchupTime(Context context, boolean fromPetScreen, int index) {
		Hatchis hatchis = new Hatchis(context);
		Hatchi h = hatchis.getHatchi(index);
		if (h == null || !h.mIsAlive)
			return;
		long now = System.currentTimeMillis();
		long ticks = (now - h.mHeartTime) / HeartService.timespeed;
		if (ticks <= 0)
			return;

		h.mHunger = decay(h.mHunger, ticks, Constants.HUNGER_RATE_DOWN + 1);
		h.mSmarts = decay(h.mSmarts, ticks, Constants.SMARTS_RATE_DOWN + 1);
		h.mActive = decay(h.mActive, ticks, Constants.ACTIVE_RATE_DOWN + 1);
		h.mHygiene = decay(h.mHygiene, ticks, Constants.HYGIENE_RATE_DOWN + 1);
		h.mHappy = decay(h.mHappy, ticks, Constants.HAPPY_RATE_DOWN + 1);
		if (h.mIsSleeping)
			h.mEnergy = (int) Math.min(100, h.mEnergy + ticks / 7);
		else
			h.mEnergy = decay(h.mEnergy, ticks, Constants.ENERGY_RATE_DOWN + 1);

		long poo = h.mPooCount + ticks;
		if (poo >= Constants.kPoopFrequency) {
			h.mIsPood = true;
			poo %= Constants.kPoopFrequency;
		}
		h.mPooCount = (int) poo;

		if (h.mHunger < Constants.kMinHungerToSick && h.mHygiene < Constants.kMinHygieneToSick && !h.mVaccination) {
			long sick = h.mSickCount + ticks;
			if (sick > Constants.kSickCounter) {
				h.mIsSick = true;
				h.mDeathCount += (int) (sick - Constants.kSickCounter);
				sick = Constants.kSickCounter + 1;
				if (h.mDeathCount > Constants.kDeathCounter)
					h.mIsAlive = false;
			}
			h.mSickCount = (int) sick;
		}

		if (!h.mFountainOfYouth)
			h.mLifeTime += ticks;
		h.mHeartTime = now;
		hatchis.saveHatchis();
		if (h.mIsAlive)
			HeartService.checkEvolutions(context, h.mLifeTime + h.mForceEvoTime, h.mState, index);
	}

	private static int decay(int value, long ticks, int period) {
		return (int) Math.max(0, value - ticks / period);
	}

	/**
	 * Sends the current hatchi to the wild: a sanctuary row, then it leaves the list.
	 */
	public static void releasePet(Context context) {
		Hatchis hatchis = new Hatchis(context);
		Hatchi h = hatchis.getCurrentHatchi();
		Calendar now = Calendar.getInstance();
		ContentValues values = new ContentValues();
		values.put("month", now.get(Calendar.MONTH));
		values.put("date", now.get(Calendar.DAY_OF_MONTH));
		values.put("year", now.get(Calendar.YEAR));
		values.put("pet_type_db", h.mType);
		values.put("gender_db", context.getString(h.mGenderIsMale ? R.string.Male : R.string.Female));
		values.put("blood_db", h.mBloodType);
		values.put("trait", h.mTrait);
		values.put("petName", h.mName);
		DbHelper.getInstance(context).insert(Constants.PET_WILDLIFE_TABLE, values);
		hatchis.removeCurrentHatchi();
		Achievements.completeAchievement(context, Achievements.RELEASE_HATCHI);
	}

	/**
	 * Heartbeats left before the current hatchi reaches its next stage; 0 for an adult.
	 */
	public static long heartbeatsToNextEvolution(Context context) {
		Hatchi h = new Hatchis(context).getCurrentHatchi();
		long age = h.mLifeTime + h.mForceEvoTime;
		switch (h.mState) {
		case Constants.STATE_BABY:
			return Math.max(0, Constants.kBabyToChildTime - age);
		case Constants.STATE_CHILD:
			return Math.max(0, Constants.kChildToTeenTime - age);
		case Constants.STATE_TEEN:
			return Math.max(0, Constants.kTeenToAdultTime - age);
		default:
			return 0;
		}
	}

	/**
	 * Pays the free-coins reward of a finished post: a tweet (COMMAND_TWITTER) or a Facebook post
	 * (COMMAND_FACEBOOK_POST).
	 */
	public static void completedPost(Context context, int command) {
		if (command == Constants.COMMAND_TWITTER)
			ShopActivity.addCoins(context, 50, false);
		else if (command == Constants.COMMAND_FACEBOOK_POST)
			ShopActivity.addCoins(context, 100, false);
	}

	/**
	 * The picture of a released hatchi's form that a Facebook share links to.
	 */
	public static String getWildHatchiImageLink(String petType) {
		return WILD_HATCHI_IMAGE_BASE + petType + "1.png";
	}
}
