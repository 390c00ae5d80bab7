/*
 * Main menu activity shown at launch. onCreate starts ShopActivity with RESTORE_TRANSACTIONS, sets
 * up analytics, fonts, text sizes scaled to the screen width and six empty stat bars. It then
 * calls enterGame when the menu has been shown before and no new pet is being added, and it wires
 * the four menu entries: play, sanctuary, adoption and eggs. The "welcomeFirstTime" preference,
 * which may be restored from the "BACKUP_PREFS" file, records that the menu was shown. A receiver
 * registered in onCreate and unregistered in onDestroy refreshes the title on widget-action
 * broadcasts.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garmerio.hatchilib.shop.ShopActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WelcomeScreen extends  Activity {
	private ProgressBar hungerBar;
	private ProgressBar happyBar;
	private ProgressBar hygieneBar;
	private ProgressBar smartsBar;
	private ProgressBar energyBar;
	private ProgressBar activeBar;
	private TextView hungerText;
	private TextView happyText;
	private TextView hygieneText;
	private TextView smartsText;
	private TextView energyText;
	private TextView activeText;

	private TextView mTitle, mBy, mCompany, mReview;
	private TextView mTap, mTap2, mTap3, mTap4;
	private Typeface mFont;
	public static final String NEW_HATCHI = "new_hatchi";
	
	
	private Pattern deepLinkPattern=Pattern.compile(".*fb_object_id=(\\d*)");
	/**
	 * Set only by checkForDeepLinking. enterGame forwards it to MainActivity when it is non-empty.
	 */
	private String objectIdFromDeepLinking;
	
	View.OnClickListener playListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clearing the listener first stops a second tap from running this setup again and
			// starting MainActivity twice.
			mTap.setOnClickListener(null);

			// check to see if we have already shown these preferences, which is
			// only
			// the first time the app is launched
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(WelcomeScreen.this);
			boolean haveWeShownPreferences = prefs.getBoolean(
					"welcomeFirstTime", false);

			SharedPreferences.Editor ed = prefs.edit();

			// restore backed up preferences if they exist
			if (!haveWeShownPreferences) {
				SharedPreferences backup_prefs = getSharedPreferences(
						"BACKUP_PREFS", 0);
				MainActivity.copyPrefs(backup_prefs, prefs, false);
				haveWeShownPreferences = true;
				ed.putBoolean("welcomeFirstTime", haveWeShownPreferences);
			}

			// Both this write and the flag above are committed together and synchronously, before
			// the pet slots are checked.
			ed.putBoolean("firstTime", true);
			ed.commit();

			Hatchis hatchis = new Hatchis(WelcomeScreen.this);
			// A new normal egg is added only when a slot is free; for example, with 3 slots and 3
			// pets nothing is added.
			if (hatchis.getNumHatchiSlots() > hatchis.getHatchis().size()) {
				Hatchi hatchi = HatchiUtils.createNewHatchi(WelcomeScreen.this, 0l,
						Hatchi.EggType.NORMAL);
				hatchis.addHatchi(hatchi);
			}
			
			WelcomeScreen.this.finish();
			Intent newIntent = new Intent(WelcomeScreen.this, MainActivity.class);
			// NEW_TASK together with CLEAR_TASK starts MainActivity in a fresh task, removing the
			// activities left in the old one. Only the Twitter command is passed on.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			int command = getIntent().getIntExtra("COMMAND", 0);
			if (command == Constants.COMMAND_TWITTER)
				newIntent.putExtra("COMMAND", command);
			startActivity(newIntent);
		}
	};

	LicenseReceiver licenseReceiver = new LicenseReceiver();

	public class LicenseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Action types 4 and 11 both refresh the title; any other type is ignored.
			int actionType = intent.getIntExtra("ACTION_TYPE", 0);
			if (actionType == 4)
			{
				setTitleLicense();
			} else if (actionType == 11) {
				setTitleLicense();
			}
		}
	}

	public void onDestroy() {
		super.onDestroy();
		// Paired with the registerReceiver call in onCreate. Unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		unregisterReceiver(licenseReceiver);

	}
	
	private void checkForDeepLinking()
    {
        // With no intent data, or no pattern match, objectIdFromDeepLinking stays null.
        Uri intentData = this.getIntent().getData();
        if (intentData != null) {
            String url = intentData.toString();
            Matcher matcher = deepLinkPattern.matcher(url);
            if(matcher.matches()){
            	objectIdFromDeepLinking=matcher.group(1).trim();
            }
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		checkForDeepLinking();
		
		// Started on every creation, before the menu is built.
		Intent intent = new Intent(WelcomeScreen.this, ShopActivity.class);
		intent.putExtra("RESTORE_TRANSACTIONS", true);
		startActivity(intent);
		
		// Analytics logging is off, and the key comes from Build.getFlurryKey.
		FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder().withLogEnabled(false);
		flurryBuilder.build(this, Build.getFlurryKey(this));
		Build.init(this);

		// While this screen is shown, the volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Get references to the Views in our layout
		mReview = (TextView) findViewById(R.id.review);
		mTitle = (TextView) findViewById(R.id.textView1);
		mBy = (TextView) findViewById(R.id.textView2);
		mCompany = (TextView) findViewById(R.id.textView3);
		mTap = (TextView) findViewById(R.id.textView4);
		mTap2 = (TextView) findViewById(R.id.textView5); // sanctuary, buy
															// hatchi, buy
															// eggs.
		mTap3 = (TextView) findViewById(R.id.textView6);
		mTap4 = (TextView) findViewById(R.id.textView7);
		// licenseReceiver listens for this widget action broadcast.
		IntentFilter cFilter = new IntentFilter("com.garmerio.hatchi.WIDGET_ACTION");

		registerReceiver(licenseReceiver, cFilter);
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");

		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();

		hungerText = (TextView) findViewById(R.id.hunger);
		hygieneText = (TextView) findViewById(R.id.hygiene);
		smartsText = (TextView) findViewById(R.id.smarts);
		happyText = (TextView) findViewById(R.id.happy);
		activeText = (TextView) findViewById(R.id.active);
		energyText = (TextView) findViewById(R.id.energy);

		hungerBar = (ProgressBar) findViewById(R.id.hungerBarw);
		hygieneBar = (ProgressBar) findViewById(R.id.hygieneBarw);
		smartsBar = (ProgressBar) findViewById(R.id.smartsBarw);
		happyBar = (ProgressBar) findViewById(R.id.happyBarw);
		activeBar = (ProgressBar) findViewById(R.id.activeBarw);
		energyBar = (ProgressBar) findViewById(R.id.energyBarw);

		hungerText.setTypeface(mFont);
		hygieneText.setTypeface(mFont);
		smartsText.setTypeface(mFont);
		happyText.setTypeface(mFont);
		activeText.setTypeface(mFont);
		energyText.setTypeface(mFont);

		// Stat label size in pixels is the screen width divided by this factor. A 480 px wide
		// screen gives 480 / 35, about 13.7 px, and 120 dpi screens use 33 for slightly larger
		// text.
		float divFactor = 35;
		// Low density screens use a slightly smaller divisor
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		if (metrics.densityDpi == 120)
			divFactor = 33;

		hungerText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth
				/ divFactor);
		hygieneText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth
				/ divFactor);
		smartsText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth
				/ divFactor);
		happyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth
				/ divFactor);
		activeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth
				/ divFactor);
		energyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth
				/ divFactor);

		// Eight radii give each of the four corners a 5 px rounding in both directions.
		float[] outerR = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };
		ShapeDrawable pgDrawable = new ShapeDrawable(new RoundRectShape(outerR,
				null, null));
		String MyColor = "#363636";
		pgDrawable.getPaint().setColor(Color.parseColor(MyColor));

		// ClipDrawable shows a left-anchored horizontal slice of the shape in proportion to its
		// level, which ProgressBar sets from the progress. All six bars share this one drawable
		// instance, and progress 0 leaves them empty.
		ClipDrawable progress = new ClipDrawable(pgDrawable, Gravity.LEFT,
				ClipDrawable.HORIZONTAL);

		hungerBar.setProgressDrawable(progress);
		hungerBar.setBackgroundResource(R.drawable.bar);
		hungerBar.setProgress(0);

		smartsBar.setProgressDrawable(progress);
		smartsBar.setBackgroundResource(R.drawable.bar);
		smartsBar.setProgress(0);

		happyBar.setProgressDrawable(progress);
		happyBar.setBackgroundResource(R.drawable.bar);
		happyBar.setProgress(0);

		activeBar.setProgressDrawable(progress);
		activeBar.setBackgroundResource(R.drawable.bar);
		activeBar.setProgress(0);

		energyBar.setProgressDrawable(progress);
		energyBar.setBackgroundResource(R.drawable.bar);
		energyBar.setProgress(0);

		hygieneBar.setProgressDrawable(progress);
		hygieneBar.setBackgroundResource(R.drawable.bar);
		hygieneBar.setProgress(0);

		// Set the font type
		mTitle.setTypeface(mFont);
		mBy.setTypeface(mFont);
		mCompany.setTypeface(mFont);
		mTap.setTypeface(mFont);
		mTap2.setTypeface(mFont);
		mTap3.setTypeface(mFont);
		mTap4.setTypeface(mFont);

		// Set the text
		setTitleLicense();
		mBy.setText(R.string.by);
		mCompany.setText(getString(R.string.menuline1));

		mTap.setText(getString(R.string.menuline2));
		mTap2.setText(getString(R.string.menuline3));
		mTap3.setText(getString(R.string.menuline4));
		mTap4.setText(getString(R.string.menuline5));
		// Integer division: a 480 px wide screen gives 48 px for the three title lines, 40 px for
		// the first three menu entries and 34 px for the last.
		mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 10);
		mBy.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 10);
		mCompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 10);
		mTap.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 12);
		mTap2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 12);
		mTap3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 12);
		mTap4.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 14);

		// Small screens get larger divisors, and so smaller text, which overwrites the sizes set
		// just above.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 11);
			mBy.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 11);
			mCompany.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 11);
			mTap.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 14);
			mTap2.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 14);
			mTap3.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 14);
			mTap4.setTextSize(TypedValue.COMPLEX_UNIT_PX, screenWidth / 15);
		}

        // check to see if we have already shown these preferences, which is only
        // the first time the app is launched
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean haveWeShownPreferences = prefs.getBoolean("welcomeFirstTime", false);

        // A true NEW_HATCHI extra keeps the menu on screen even for a user who has seen it before.
        boolean add_hatchi = getIntent().getBooleanExtra(NEW_HATCHI, false);

        // restore backed up preferences if they exist
        if (!haveWeShownPreferences) {
            SharedPreferences backup_prefs = getSharedPreferences("BACKUP_PREFS", 0);
            // Here the backup is used only if it records that the menu was already shown.
            if (backup_prefs.getBoolean("welcomeFirstTime", false)) {
                MainActivity.copyPrefs(backup_prefs, prefs, false);
                haveWeShownPreferences = true;
            }
        }

        // skip the menu if it has been shown before and no new hatchi is being added
        if (haveWeShownPreferences && !add_hatchi) {
            // enterGame finishes this activity, but the rest of onCreate still runs, so the
            // listeners below are still attached.
            enterGame();
        }

		mTap2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				// Only the row count is used, and the cursor and database are closed right after
				// counting.
				String[] mColumns = { "petName",
						"pet_type_db", "gender_db",
						"trait" };

				DbHelper sanctuaryInstance = DbHelper
						.getInstance(WelcomeScreen.this);
				SQLiteDatabase db = sanctuaryInstance.getReadableDatabase();

				Cursor cursor = db.query("petWildLifeDetails_db",
						mColumns, null, null, null, null, "_ID DESC");

				int numberofwildlifes = cursor.getCount();
				cursor.close();
				db.close();

				// An empty sanctuary opens SanctuaryEmpty; otherwise SanctuaryActivity_2 opens.
				if (numberofwildlifes == 0) {
					Intent credintent = new Intent(WelcomeScreen.this,
							SanctuaryEmpty.class);
					startActivity(credintent);
				} else {
					Intent credintent = new Intent(WelcomeScreen.this,
							SanctuaryActivity_2.class);
					startActivity(credintent);
				}
			}
		});

		mTap3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				Intent intent = new Intent(WelcomeScreen.this,
						ShopActivity.class);
				intent.putExtra("Adoption", true);
				intent.putExtra("FromMainMenu", true);
				startActivity(intent);

			}
		});

		mTap4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

				Intent intent = new Intent(WelcomeScreen.this,
						ShopActivity.class);
				intent.putExtra("eggs", true);
				intent.putExtra("FromMainMenu", true);
				intent.putExtra("AllowBackIntoMainStore", true);
				startActivity(intent);

			}
		});

		mTap.setOnClickListener(playListener);
		int command = getIntent().getIntExtra("COMMAND", 0);
		// Command 9 from a user who has not purchased opens the shop's buy-game page, but only in
		// free-to-play builds.
		if (command == 9 && !MainActivity.hasPurchased(this)) {
			if (Build.FREE_TO_PLAY(this)) {
				Intent libintent = new Intent(this, ShopActivity.class);
				libintent.putExtra("BUY_GAME", true);
				libintent.putExtra("FromMainMenu", true);
				startActivity(libintent);
			}

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The analytics session starts here and ends in onStop.
		FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void enterGame() {
		WelcomeScreen.this.finish();
		Intent newIntent = new Intent(WelcomeScreen.this, MainActivity.class);
		// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one.
		// The splash screen is turned off, and the Twitter command and the deep-link id are
		// forwarded.
		newIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		int command = getIntent().getIntExtra("COMMAND", 0);
		if (command == Constants.COMMAND_TWITTER)
			newIntent.putExtra("COMMAND", command);
		newIntent.putExtra("SHOW_SPLASH_SCREEN", false);
		if(!TextUtils.isEmpty(objectIdFromDeepLinking))
			newIntent.putExtra("fbiddeeplink",objectIdFromDeepLinking);
		startActivity(newIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 666 with RESULT_OK enters the game; any other result leaves the menu as it
		// is.
		if (requestCode == 666) {
			if (resultCode == RESULT_OK) {
				enterGame();
			}
		}
	}

	/**
	 * Shows the plain title unless the build is free-to-play. In that case it shows the free title
	 * or the upgraded title depending on hasPurchased. It does nothing until mTitle has been
	 * found.
	 */
	void setTitleLicense() {
		if (mTitle != null) {
			mTitle.setText(getString(R.string.menutitle));

			if (Build.FREE_TO_PLAY(this)) {

				if (!MainActivity.hasPurchased(this)) {
					mTitle.setText(getString(R.string.menutitle_free));
				} else {
					mTitle.setText(getString(R.string.menutitle_free_upgraded));
				}
			}

		}
	}

}
