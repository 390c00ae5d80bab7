/*
 * The pet screen for the current hatchi, and home of the static helpers, flags and sound player
 * that other screens, the widget and the service call. onCreate builds the views, registers
 * mReceiver for the broadcasts that report stored changes, starts HeartService and runs any
 * COMMAND in the launching intent. While the screen is resumed, mRefresh reloads the hatchi from
 * storage once per second through showHatchi. Care actions reload the list, change stats, save,
 * and then play frame animations scheduled by runFrames on mHandler. Static fields such as
 * eatingFlag, cleanIndex and BALL_VERTICAL_MOVEMENT carry animation state for the views to read
 * while they draw.
 */
package com.garmerio.hatchilib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garmerio.hatchi.games.Games;
import com.garmerio.hatchilib.shop.InventoryFragment;
import com.garmerio.hatchilib.shop.ShopActivity;
import com.garmerio.views.HatchiView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.example.games.basegameutils.BaseGameActivity;

import twitter4j.TwitterException;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

/**
 * The pet screen: shows the current hatchi and its six stats. It also holds the statics that the
 * service, widget, shop and views share.
 */
public class MainActivity extends BaseGameActivity implements HatchiListFragment.OnHatchiChangedListener,
		HatchiListFragment.OnAddHatchiSlotListener, FacebookApiWrapper.FacebookLoginListener,
		FacebookUnauthenticatedDialogFragment.FacebookLoginClickedListener,
		FacebookAuthenticatedDialogFragment.FacebookActionListener,
		AppOfTheDayFacebookUnauthenticatedDialogFragment.AppOfTheDayFacebookLoginClickedListener,
		GoogleUnauthenticatedDialogFragment.GoogleLoginClickedListener, GoogleAuthenticatedDialogFragment.GoogleActionListener {

	/**
	 * Preference key read by hasPurchased; onResume hides the upgrade button once it is true.
	 */
	public static final String PURCHASED_PREF = "hasPurchased";
	/**
	 * GRAVE_PREF plus a hatchi's id marks that its grave row exists, so showDead writes at most
	 * one row per death; the adopt broadcast removes the mark so a later death writes again.
	 */
	private static final String GRAVE_PREF = "GRAVE_";
	/**
	 * Prefix for getWildHatchiImageLink, which appends the form type and "1.png".
	 */
	private static final String WILD_HATCHI_IMAGE_BASE = "https://www.facebook.com/hatchiapp/wild/";
	/**
	 * Milliseconds between mRefresh runs, so the smell and zzz frames step once a second.
	 */
	private static final int REFRESH_DELAY = 1000;
	/**
	 * runFrames spaces frames 200 ms apart, so the 10-frame play animation ends after 2 s.
	 */
	private static final int FRAME_DELAY = 200;
	/**
	 * An egg stays on screen for 3 s before hatch runs.
	 */
	private static final int HATCH_DELAY = 3000;
	/**
	 * Request code for every ShopActivity launch; onActivityResult checks it before acting on a
	 * result code.
	 */
	private static final int SHOP_REQUEST = 1;
	/**
	 * Dialog id handled by onCreateDialog; package-visible so other classes in the package can use
	 * it.
	 */
	static final int DIALOG_NOT_ENOUGH_COINS = 19;
	/**
	 * Result code from the shop meaning the current hatchi was released and the list must be
	 * reloaded.
	 */
	private static final int RESULT_RELEASED = 99;
	/**
	 * Paid once by onFacebookLikeHatchiClicked; the prefs_earned_coins flag guards it.
	 */
	private static final int COINS_FOR_LIKE = 500;
	/**
	 * Page opened by onFacebookLikeHatchiClicked.
	 */
	private static final String LIKE_PAGE = "https://www.facebook.com/hatchiapp/";

	// Foods with their own counter in Hatchi, by image name, with the Constants amounts
	private static final String[] FOOD_IMAGES = { "apple", "bread", "burger", "cake", "icecream", "meat", "pizza" };
	/**
	 * Same order as FOOD_IMAGES; the entry at a food's index is what eat passes to eatFood.
	 */
	private static final int[] FOOD_NAMES = { R.string.apple, R.string.bread, R.string.burger, R.string.cake,
			R.string.icecream, R.string.meat, R.string.pizza };
	/**
	 * Hunger gain per food, in FOOD_IMAGES order; it replaces kFeedHungerAmount for foods in the
	 * table.
	 */
	private static final int[] FOOD_HUNGER = { Constants.kFeedAppleHungerAmount, Constants.kFeedBreadHungerAmount,
			Constants.kFeedBurgerHungerAmount, Constants.kFeedCakeHungerAmount, Constants.kFeedIcecreamHungerAmount,
			Constants.kFeedMeatHungerAmount, Constants.kFeedPizzaHungerAmount };
	/**
	 * Energy gain per food, in FOOD_IMAGES order; it replaces kFeedEnergyAmount for foods in the
	 * table.
	 */
	private static final int[] FOOD_ENERGY = { Constants.kFeedAppleEnergyAmount, Constants.kFeedBreadEnergyAmount,
			Constants.kFeedBurgerEnergyAmount, Constants.kFeedCakeEnergyAmount, Constants.kFeedIcecreamEnergyAmount,
			Constants.kFeedMeatEnergyAmount, Constants.kFeedPizzaEnergyAmount };

	/**
	 * Loaded in onCreate and static so other screens can reuse it; null until a MainActivity has
	 * been created.
	 */
	public static Typeface mFont;
	/**
	 * Set true in onResume and false in onPause; achievementCompleted does nothing while it is
	 * false.
	 */
	public static boolean isForeground = false;

	// Animation state read by the views
	public static boolean eatingFlag = false;
	/**
	 * Frame of the clean wave, 0 to 10, set by clean on each frame.
	 */
	public static int cleanIndex = 0;
	/**
	 * Play animation variant, chosen from 1 to 5 each time play runs.
	 */
	public static int playingIndex = 1;
	/**
	 * Vertical ball offset for the current play frame, set by play.
	 */
	public static float BALL_VERTICAL_MOVEMENT = 0;
	/**
	 * Eye divisor used for the dead hatchi; showDead sets it from getEyesHeight just before it
	 * creates mDeadView.
	 */
	public static float pet_eyes_position = Constants.BABY_EYE_POSITION;
	/**
	 * Height of the hatchi view, recorded by showHatchi; 0 until the view has been laid out.
	 */
	private static int eyesViewHeight = 0;

	/**
	 * One shared player: starting a sound releases the previous one, so a new sound cuts off the
	 * old.
	 */
	private static MediaPlayer mp = null;

	/**
	 * Created in onCreate; methods call refreshList before reading so they see what the service
	 * and shop saved.
	 */
	private Hatchis mHatchis;
	/**
	 * Non-null while the background chooser is on screen; endBackgroundChooserSlowly clears it.
	 */
	private BackgroundSelector mBackgroundSelector;
	private HatchiView mHatchiView;
	private FrameLayout mPetArea;
	private ImageView mEggView, mPooView, mSmellView, mSickView, mZzzView, mFoodView;
	private View mDarkView;
	/**
	 * Added to mPetArea when the shown hatchi is dead and removed when it is not.
	 */
	private DeadView mDeadView;
	private TextView mCoinsText;
	/**
	 * Bars in the order hunger, happy, hygiene, smarts, energy, active, matching the stats array
	 * in showHatchi.
	 */
	private ProgressBar[] mStatBars;
	/**
	 * A new ad for each watchVideo call; its listener shows it and pays on close.
	 */
	private InterstitialAd mVideo;
	private FacebookApiWrapper mFacebook;
	/**
	 * Set when a share is asked for while logged out; onLoggedIn clears it and runs the share.
	 */
	private boolean mShareAfterLogin;
	/**
	 * True while a hatch is scheduled, so refresh ticks during the 3 s egg delay do not post more
	 * hatches.
	 */
	private boolean mHatching;
	/**
	 * Refresh tick counter; its parity picks the smell frame and modulo ZZZ_BITMAPS.length picks
	 * the zzz frame.
	 */
	private int mFrame;
	private Handler mHandler = new Handler();
	/**
	 * Re-posts itself after each run; onResume starts it and onPause removes it, so it only ticks
	 * while the screen is resumed.
	 */
	private Runnable mRefresh = new Runnable() {
		@Override
		public void run() {
			mFrame++;
			showHatchi();
			mHandler.postDelayed(this, REFRESH_DELAY);
		}
	};

	/**
	 * Registered in onCreate for the actions listed there and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The extra holds the food's frame name, for example "apple1"; eat strips the last
			// character.
			if (action.equals("com.garmerio.hatchi.eat")) {
				eat(intent.getStringExtra("IMAGE_NAME"));
			} else if (action.equals("com.garmerio.hatchi.adopt")) {
				// Reads the current hatchi from a fresh Hatchis and clears its grave mark, so a
				// later death records a new grave.
				Hatchi h = new Hatchis(context).getCurrentHatchi();
				PreferenceManager.getDefaultSharedPreferences(context).edit().remove(GRAVE_PREF + h.mId).commit();
				showHatchi();
			} else if (action.equals(Achievements.ACHIEVEMENT_COMPLETE)) {
				// A missing name gives -1; achievementCompleted returns early on a null
				// achievement.
				achievementCompleted(Achievements.getAchievement(intent.getIntExtra(Achievements.ACHIEVEMENT_NAME, -1)));
			} else if (action.equals("com.garmerio.hatchi.showcoinsadd")) {
				// Shows the coins gained, then refreshes the coin counter.
				ShopActivity.displayAddCoins(context, intent.getIntExtra("COINS", 0), true);
				showCoins();
			} else {
				// A widget placed or the last one removed starts or stops the widget's animation
				if (intent.getIntExtra("ACTION_TYPE", 0) == Constants.ACTION_WIDGET_INSTALLEVENT) {
					// With at least one widget placed the service animates it; with none the
					// animation stops.
					if (widgetCount(context) > 0)
						HeartService.widgetAnimateStart(context);
					else
						HeartService.widgetAnimateStop(context);
				}
				// PET_DEATH, WIDGET_ACTION and updatecoins: show the stored state again
				showHatchi();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHatchis = new Hatchis(this);
		// Returning before setContentView leaves mPetArea null; onDestroy uses that to tell the
		// receiver was never registered.
		if (mHatchis.getCurrentHatchi() == null) {
			// Nothing left to show: the main menu starts a new hatchi.
			startActivity(new Intent(this, WelcomeScreen.class).putExtra(WelcomeScreen.NEW_HATCHI, true));
			finish();
			return;
		}
		setContentView(R.layout.main);
		// Static so other screens can use the same font once this screen has loaded it.
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
		// Fills GameBitmaps, including the ZZZ_BITMAPS that showHatchi reads, so it must run
		// before the first refresh.
		GameBitmaps.initBitmaps(this);

		mPetArea = (FrameLayout) findViewById(R.id.petArea);
		mHatchiView = (HatchiView) findViewById(R.id.hatchiView);
		mEggView = (ImageView) findViewById(R.id.eggView);
		mPooView = (ImageView) findViewById(R.id.pooView);
		mSmellView = (ImageView) findViewById(R.id.smellView);
		mSickView = (ImageView) findViewById(R.id.sickView);
		mZzzView = (ImageView) findViewById(R.id.zzzView);
		mFoodView = (ImageView) findViewById(R.id.foodView);
		mDarkView = findViewById(R.id.darkView);
		mCoinsText = (TextView) findViewById(R.id.coins);
		// The order must match the stats array in showHatchi, since both are indexed together.
		mStatBars = new ProgressBar[] { (ProgressBar) findViewById(R.id.hungerBarw), (ProgressBar) findViewById(R.id.happyBarw),
				(ProgressBar) findViewById(R.id.hygieneBarw), (ProgressBar) findViewById(R.id.smartsBarw),
				(ProgressBar) findViewById(R.id.energyBarw), (ProgressBar) findViewById(R.id.activeBarw) };
		mCoinsText.setTypeface(mFont);

		// Each id must name a Button in the layout; all of them use the font and the one click
		// listener.
		int[] buttons = { R.id.button_feed, R.id.button_play, R.id.button_clean, R.id.button_medicine, R.id.button_read,
				R.id.button_lights, R.id.button_hatchis, R.id.button_backgrounds, R.id.button_games, R.id.button_shop,
				R.id.button_graveyard, R.id.button_about, R.id.button_upgrade, R.id.button_facebook, R.id.button_google };
		for (int id : buttons) {
			Button b = (Button) findViewById(id);
			b.setTypeface(mFont);
			b.setOnClickListener(mButtonListener);
		}

		// These actions come from the service, widget and shop; each one leads mReceiver to redraw
		// or update.
		IntentFilter filter = new IntentFilter("com.garmerio.hatchi.eat");
		filter.addAction("com.garmerio.hatchi.adopt");
		filter.addAction("PET_DEATH");
		filter.addAction("com.garmerio.hatchi.WIDGET_ACTION");
		filter.addAction("com.garmerio.hatchi.updatecoins");
		filter.addAction("com.garmerio.hatchi.showcoinsadd");
		filter.addAction(Achievements.ACHIEVEMENT_COMPLETE);
		registerReceiver(mReceiver, filter);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The free mystery box is given on the first launch only; the flag is stored after the
		// gift.
		if (!prefs.getBoolean(Constants.HAS_HAD_FREE_MYSTERY_BOX, false)) {
			InventoryFragment.giveFreeMysteryBox(this);
			prefs.edit().putBoolean(Constants.HAS_HAD_FREE_MYSTERY_BOX, true).commit();
		}

		mFacebook = new FacebookApiWrapper();
		// Facebook setup gets the saved state so a session can be restored after the activity is
		// recreated.
		mFacebook.initialiseFb(savedInstanceState, this, this);

		// The heartbeat service keeps stats moving while the screen is away; then the launching
		// intent's command runs.
		startService(new Intent(this, HeartService.class));
		handleCommand(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so a command handled here is not read
		// again from the old one.
		setIntent(intent);
		handleCommand(intent);
	}

	/**
	 * The COMMAND extra of the free-coins rows and the widget, and a deep-linked shop item.
	 */
	private void handleCommand(Intent intent) {
		// The extra is removed after reading so handling the same intent again does not repeat the
		// command; a missing extra gives 0, which matches no command.
		int command = intent.getIntExtra("COMMAND", 0);
		intent.removeExtra("COMMAND");
		if (command == Constants.COMMAND_WATCH_VIDEO)
			watchVideo();
		else if (command == Constants.COMMAND_TWITTER)
			tweet();
		else if (command == Constants.COMMAND_FACEBOOK_POST)
			// Once the screen is laid out: the share's screenshot is taken from it.
			mPetArea.post(new Runnable() {
				public void run() {
					shareOnFacebook();
				}
			});
		else if (command == Constants.COMMAND_FACEBOOK_LIKE)
			onFacebookLikeHatchiClicked();
		// Removed after reading for the same reason; the shop opens with the deep-linked item as a
		// SHOP_REQUEST.
		String deepLink = intent.getStringExtra("fbiddeeplink");
		if (deepLink != null) {
			intent.removeExtra("fbiddeeplink");
			startActivityForResult(new Intent(this, ShopActivity.class).putExtra("fbiddeeplink", deepLink), SHOP_REQUEST);
		}
	}

	/**
	 * A video ad; its coins are credited once it has played.
	 */
	private void watchVideo() {
		// Each call loads a new ad; onAdLoaded shows it as soon as it arrives.
		mVideo = new InterstitialAd(this);
		mVideo.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mVideo.show();
			}

			@Override
			public void onAdClosed() {
				// Coins are credited when the ad closes, then the counter is redrawn.
				ShopActivity.addCoins(MainActivity.this, Constants.COINS_FOR_VIDEO, false);
				showCoins();
			}
		});
		mVideo.loadAd(new AdRequest.Builder().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		// Reload first, then apply the decay missed while away, so the first refresh draws current
		// stats.
		mHatchis.refreshList();
		catchupTime(this, true, mHatchis.getCurrentHatchiIndex());
		// Delivers achievements completed while isForeground was false.
		Achievements.processPending(this);
		findViewById(R.id.button_upgrade).setVisibility(
				Build.FREE_TO_PLAY(this) && !hasPurchased(this) ? View.VISIBLE : View.GONE);
		showBackground();
		// Posted at once, so the first refresh comes without waiting REFRESH_DELAY.
		mHandler.post(mRefresh);
		if (mFacebook.isAuthenticated())
			mFacebook.getRequestData(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isForeground = false;
		// Stops the refresh loop; frame animations already posted on mHandler still run.
		mHandler.removeCallbacks(mRefresh);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mPetArea is null only when onCreate returned early, and then the receiver was never
		// registered.
		if (mPetArea != null)
			unregisterReceiver(mReceiver);
		// Drops pending refreshes, animation frames and any scheduled hatch.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Facebook sees every result first, whatever the request code.
		mFacebook.onActivityResult(requestCode, resultCode, data);
		// After a release the list is reloaded; with no hatchi left the welcome screen starts a
		// new one and this screen closes.
		if (requestCode == SHOP_REQUEST && resultCode == Constants.SHOW_APP_OF_THE_DAY_FB_DIALOG) {
			new AppOfTheDayFacebookUnauthenticatedDialogFragment().show(getSupportFragmentManager(), "appoftheday");
		} else if (requestCode == SHOP_REQUEST && resultCode == RESULT_RELEASED) {
			mHatchis.refreshList();
			if (mHatchis.getCurrentHatchi() == null) {
				startActivity(new Intent(this, WelcomeScreen.class).putExtra(WelcomeScreen.NEW_HATCHI, true));
				finish();
			} else {
				showHatchi();
			}
		}
	}

	/**
	 * Feed and shop both open the shop for a result; the other buttons run an action or open a
	 * screen or dialog.
	 */
	private View.OnClickListener mButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.button_feed || id == R.id.button_shop) {
				startActivityForResult(new Intent(MainActivity.this, ShopActivity.class), SHOP_REQUEST);
			} else if (id == R.id.button_play) {
				play();
			} else if (id == R.id.button_clean) {
				clean();
			} else if (id == R.id.button_medicine) {
				medicine();
			} else if (id == R.id.button_read) {
				read();
			} else if (id == R.id.button_lights) {
				lights();
			} else if (id == R.id.button_hatchis) {
				HatchiListFragment list = new HatchiListFragment();
				list.setOnHatchiChangedListener(MainActivity.this);
				list.setOnAddHatchiSlotListener(MainActivity.this);
				list.show(getSupportFragmentManager(), "hatchis");
			} else if (id == R.id.button_backgrounds) {
				chooseBackground();
			} else if (id == R.id.button_games) {
				startActivity(new Intent(MainActivity.this, Games.class));
			} else if (id == R.id.button_graveyard) {
				// Counts the stored graves to choose between the empty graveyard screen and the
				// list.
				String[] columns = { "petName" };
				SQLiteDatabase db = DbHelper.getInstance(MainActivity.this).getReadableDatabase();
				Cursor cursor = db.query(Constants.PET_DEATH_TABLE, columns, null, null, null, null, null);
				int graves = cursor.getCount();
				cursor.close();
				db.close();
				startActivity(new Intent(MainActivity.this, graves == 0 ? GraveyardEmpty.class : GraveyardActivity.class));
			} else if (id == R.id.button_about) {
				startActivity(new Intent(MainActivity.this, AboutActivity.class));
			} else if (id == R.id.button_upgrade) {
				new UpgradeToFullDialogFragment().show(getSupportFragmentManager(), "upgrade");
			} else if (id == R.id.button_facebook) {
				// The Facebook dialog depends on whether the wrapper is authenticated.
				if (mFacebook.isAuthenticated())
					new FacebookAuthenticatedDialogFragment().show(getSupportFragmentManager(), "facebook");
				else
					new FacebookUnauthenticatedDialogFragment().show(getSupportFragmentManager(), "facebook");
			} else if (id == R.id.button_google) {
				// The Google dialog depends on the game services sign-in state.
				if (!isSignedIn())
					new GoogleUnauthenticatedDialogFragment().show(getSupportFragmentManager(), "google");
				else
					new GoogleAuthenticatedDialogFragment(getCurrentPlayer()).show(getSupportFragmentManager(), "google");
			}
		}
	};

	/**
	 * The current hatchi when it can take a care action: alive, hatched, awake and under the
	 * action cap. Otherwise null, with the cancel sound.
	 */
	private Hatchi careTarget() {
		// Reload so the checks see state the service may have changed since the last refresh.
		mHatchis.refreshList();
		Hatchi h = mHatchis.getCurrentHatchi();
		// h == null is tested first so the field reads never run on a missing hatchi; a refused
		// action plays the cancel sound.
		if (h == null || !h.mIsAlive || h.mIsEgg || h.mIsSleeping || h.mActionCount >= Constants.ACTION_ALLOWED) {
			playSoundfromService(this, R.raw.cancel);
			return null;
		}
		playSoundfromService(this, R.raw.select);
		// The count is only raised in memory; each caller saves after applying its stat changes.
		h.mActionCount++;
		return h;
	}

	/**
	 * Caps at 100 with no lower bound: 95 raised by 10 gives 100, and 40 raised by 10 gives 50.
	 */
	private static int raise(int value, int amount) {
		return Math.min(100, value + amount);
	}

	void eat(String imageName) {
		// A refused feed returns without a sound, unlike careTarget.
		mHatchis.refreshList();
		Hatchi h = mHatchis.getCurrentHatchi();
		if (h == null || !h.mIsAlive || h.mIsEgg || h.mIsSleeping)
			return;
		// Drops the frame digit, so "pizza2" becomes "pizza"; imageName must have at least one
		// character.
		String food = imageName.substring(0, imageName.length() - 1);
		int hunger = Constants.kFeedHungerAmount;
		int energy = Constants.kFeedEnergyAmount;
		// Saved before feeding so FIND_FAV_FOOD is completed only when this meal first finds the
		// favourite food.
		boolean lovedBefore = h.mFoundLoveFood;
		boolean eaten;
		// An unlisted food gives -1 and keeps the default feed amounts.
		int i = Arrays.asList(FOOD_IMAGES).indexOf(food);
		if (i >= 0) {
			hunger = FOOD_HUNGER[i];
			energy = FOOD_ENERGY[i];
			// eatFood's result decides whether the food counts; when it is false nothing is saved.
			eaten = h.eatFood(this, FOOD_NAMES[i]);
		} else {
			// Foods without a counter of their own still count toward the action cap
			eaten = h.mActionCount < Constants.ACTION_ALLOWED && h.mHunger < 100;
			if (eaten)
				h.mActionCount++;
		}
		if (!eaten)
			return;
		// Each gain is capped at 100 by raise.
		h.mHunger = raise(h.mHunger, hunger);
		h.mEnergy = raise(h.mEnergy, energy);
		h.mHappy = raise(h.mHappy, Constants.kFeedHappinessAmount);
		// Saved before the animation so the service and widget read the new stats.
		mHatchis.saveHatchis();
		if (h.mFoundLoveFood && !lovedBefore)
			Achievements.completeAchievement(this, Achievements.FIND_FAV_FOOD);
		// True for the four food frames, about 800 ms; the done runnable clears it.
		eatingFlag = true;
		animate(mFoodView, food, 4, new Runnable() {
			@Override
			public void run() {
				eatingFlag = false;
			}
		});
	}

	void play() {
		Hatchi h = careTarget();
		if (h == null)
			return;
		// Play raises active and happiness but costs energy, with energy floored at 0.
		h.mActive = raise(h.mActive, Constants.kPlayActiveAmount);
		h.mHappy = raise(h.mHappy, Constants.kPlayHappinessAmount);
		h.mEnergy = Math.max(0, h.mEnergy - Constants.kEnergyActionAmount);
		h.mNumPlay++;
		mHatchis.saveHatchis();
		// nextInt(5) gives 0 to 4, so the variant is 1 to 5.
		playingIndex = new Random().nextInt(5) + 1;
		// The ball view lives for 10 frames; the done step removes it after 2 s.
		final PlayView ball = new PlayView(this);
		mPetArea.addView(ball);
		runFrames(10, new FrameStep() {
			@Override
			public void frame(int n) {
				// The ball bounces: up for five frames, then down again
				BALL_VERTICAL_MOVEMENT = n < 5 ? -n : n - 10;
				ball.invalidate();
			}
		}, new Runnable() {
			@Override
			public void run() {
				mPetArea.removeView(ball);
			}
		});
	}

	void clean() {
		Hatchi h = careTarget();
		if (h == null)
			return;
		h.mHygiene = raise(h.mHygiene, Constants.kCleanHygieneAmount);
		h.mHappy = raise(h.mHappy, Constants.kCleanHappinessAmount);
		// Cleaning removes the poo as well as raising hygiene.
		h.mIsPood = false;
		mHatchis.saveHatchis();
		final CleanView wave = new CleanView(this);
		mPetArea.addView(wave);
		// Eleven frames set cleanIndex from 0 to 10; the wave is removed at 2200 ms.
		runFrames(11, new FrameStep() {
			@Override
			public void frame(int n) {
				cleanIndex = n;
				wave.invalidate();
			}
		}, new Runnable() {
			@Override
			public void run() {
				mPetArea.removeView(wave);
			}
		});
		// Redrawn at once so the poo disappears without waiting for the next refresh.
		showHatchi();
	}

	void medicine() {
		mHatchis.refreshList();
		Hatchi h = mHatchis.getCurrentHatchi();
		// Sickness is checked before careTarget so a healthy hatchi does not use up an action.
		if (!h.mIsSick) {
			playSoundfromService(this, R.raw.cancel);
			return;
		}
		// careTarget reloads again and applies the remaining checks and the action count.
		h = careTarget();
		if (h == null)
			return;
		// Clearing mSickCount and mDeathCount restarts the illness count that catchupTime uses
		// toward death.
		h.mIsSick = false;
		h.mSickCount = 0;
		h.mDeathCount = 0;
		h.mHappy = raise(h.mHappy, Constants.kMedicineHappinessAmount);
		mHatchis.saveHatchis();
		Achievements.completeAchievement(this, Achievements.CURE_SICK);
		// Three syringe frames, syringe1.png to syringe3.png, then the view is hidden.
		animate(mFoodView, "syringe", 3, null);
	}

	void read() {
		Hatchi h = careTarget();
		if (h == null)
			return;
		// Reading raises smarts and happiness but costs energy, with energy floored at 0.
		h.mSmarts = raise(h.mSmarts, Constants.kReadSmartsAmount);
		h.mHappy = raise(h.mHappy, Constants.kReadHappinessAmount);
		h.mEnergy = Math.max(0, h.mEnergy - Constants.kEnergyActionAmount);
		h.mNumRead++;
		mHatchis.saveHatchis();
		animate(mFoodView, "book", 4, null);
	}

	void lights() {
		mHatchis.refreshList();
		Hatchi h = mHatchis.getCurrentHatchi();
		// Lights skip careTarget: the action cap does not apply, and a sleeping hatchi can be
		// woken.
		if (!h.mIsAlive || h.mIsEgg) {
			playSoundfromService(this, R.raw.cancel);
			return;
		}
		playSoundfromService(this, R.raw.select);
		// The flag toggles each press, so the same button puts the hatchi to sleep and wakes it.
		h.mIsSleeping = !h.mIsSleeping;
		mHatchis.saveHatchis();
		// The widget is told to redraw, since it shows the sleep state too.
		updateWidget(this);
		showHatchi();
	}

	/**
	 * One frame callback; n runs from 0 to the frame count minus one.
	 */
	private interface FrameStep {
		void frame(int n);
	}

	/**
	 * Posts frames+1 runnables at n × FRAME_DELAY: the first frames call step and the last calls
	 * done; with frames 4, steps run at 0, 200, 400 and 600 ms and done at 800 ms. All are posted
	 * on mHandler, so onDestroy cancels them.
	 */
	private void runFrames(final int frames, final FrameStep step, final Runnable done) {
		for (int n = 0; n <= frames; n++) {
			final int frame = n;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (frame < frames)
						step.frame(frame);
					else if (done != null)
						done.run();
				}
			}, n * FRAME_DELAY);
		}
	}

	/**
	 * Shows the frames name1.png .. nameN.png over the hatchi, then hides them.
	 */
	private void animate(final ImageView view, final String name, int frames, final Runnable done) {
		// Shown before the first frame so that frame is visible at once.
		view.setVisibility(View.VISIBLE);
		runFrames(frames, new FrameStep() {
			@Override
			public void frame(int n) {
				// Frames are numbered from 1: for "book" with 4 frames, book1.png to book4.png.
				view.setImageResource(AssetMapping.getResource(name + (n + 1) + ".png"));
			}
		}, new Runnable() {
			@Override
			public void run() {
				// Hidden before done runs, so done sees the animation as finished.
				view.setVisibility(View.GONE);
				if (done != null)
					done.run();
			}
		});
	}

	/**
	 * Shows the current hatchi from storage, so changes made by the service or the shop appear.
	 */
	void showHatchi() {
		// Reading from storage each time makes changes saved by the service or the shop visible on
		// the next tick.
		mHatchis.refreshList();
		Hatchi h = mHatchis.getCurrentHatchi();
		if (h == null)
			return;
		// An egg is not alive until hatch sets mIsAlive, so eggs are excluded from dead.
		boolean dead = !h.mIsAlive && !h.mIsEgg;
		// mHatching keeps the refresh ticks during the delay from posting more hatches.
		if (h.mIsEgg && !mHatching) {
			mHatching = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hatch();
				}
			}, HATCH_DELAY);
		}
		mEggView.setVisibility(h.mIsEgg ? View.VISIBLE : View.GONE);
		mHatchiView.setVisibility(h.mIsEgg || dead ? View.GONE : View.VISIBLE);
		mHatchiView.setHatchi(h);
		// Records the laid-out height for getEyesViewHeight; it stays 0 before the first layout.
		eyesViewHeight = mHatchiView.getHeight();
		mPooView.setVisibility(h.mIsPood && !h.mIsEgg ? View.VISIBLE : View.GONE);
		mSmellView.setVisibility(h.isStinky() && h.mIsAlive ? View.VISIBLE : View.GONE);
		// mFrame % 2 + 1 alternates smellline1.png and smellline2.png on each tick.
		mSmellView.setImageResource(AssetMapping.getResource("smellline" + (mFrame % 2 + 1) + ".png"));
		mSickView.setVisibility(h.mIsSick && h.mIsAlive ? View.VISIBLE : View.GONE);
		boolean asleep = h.mIsSleeping && h.mIsAlive;
		mDarkView.setVisibility(asleep ? View.VISIBLE : View.GONE);
		mZzzView.setVisibility(asleep ? View.VISIBLE : View.GONE);
		mZzzView.setImageBitmap(GameBitmaps.ZZZ_BITMAPS[mFrame % GameBitmaps.ZZZ_BITMAPS.length]);
		// The dead view is created once and removed when the shown hatchi is no longer dead, for
		// example after switching hatchis.
		if (dead) {
			showDead(h);
		} else if (mDeadView != null) {
			mPetArea.removeView(mDeadView);
			mDeadView = null;
		}

		// Same order as mStatBars, from hunger to active.
		int[] stats = { h.mHunger, h.mHappy, h.mHygiene, h.mSmarts, h.mEnergy, h.mActive };
		for (int i = 0; i < stats.length; i++) {
			mStatBars[i].setProgress(stats[i]);
		}
		showCoins();
	}

	private void showCoins() {
		mCoinsText.setText("" + ShopActivity.getCoins(this));
	}

	/**
	 * Hatches the current egg into its baby form.
	 */
	void hatch() {
		// Cleared first so another egg can be scheduled even when this call returns early.
		mHatching = false;
		mHatchis.refreshList();
		Hatchi h = mHatchis.getCurrentHatchi();
		// The current hatchi may have changed or hatched during the delay; then nothing is done.
		if (h == null || !h.mIsEgg)
			return;
		h.mIsEgg = false;
		h.mIsHatching = false;
		h.mIsAlive = true;
		// Heart time starts now, so catchupTime counts no ticks from the egg stage.
		h.mHeartTime = System.currentTimeMillis();
		mHatchis.saveHatchis();
		showHatchi();
	}

	/**
	 * The dead hatchi, and its grave: one row for each death.
	 */
	private void showDead(Hatchi h) {
		// The view is made only once per death; pet_eyes_position is set from the stage and form
		// just before it.
		if (mDeadView == null) {
			pet_eyes_position = getEyesHeight(h.mState, h.mType);
			mDeadView = new DeadView(this, h.mType);
			mPetArea.addView(mDeadView);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The grave is written once per hatchi id, not on every refresh tick.
		if (prefs.getBoolean(GRAVE_PREF + h.mId, false))
			return;
		// mState indexes this array, so it must lie from 0 to 3.
		int[] stages = { R.string.Baby, R.string.Child, R.string.Teen, R.string.Adult };
		Calendar now = Calendar.getInstance();
		ContentValues values = new ContentValues();
		// The graveyard shows the date as stored, so the month counts from 1
		values.put("month", now.get(Calendar.MONTH) + 1);
		values.put("day", now.get(Calendar.DAY_OF_MONTH));
		values.put("year", now.get(Calendar.YEAR));
		// Whole days by integer division: a lifetime of 2.5 × oneDay stores 2.
		values.put("daysAlive", h.mLifeTime / Constants.oneDay);
		values.put("pet_type_db", h.mType);
		values.put("gender_db", getString(h.mGenderIsMale ? R.string.Male : R.string.Female));
		values.put("trait", h.mTrait);
		values.put("pet_stage_db", getString(stages[h.mState]));
		values.put("petName", h.mName);
		DbHelper.getInstance(this).insert(Constants.PET_DEATH_TABLE, values);
		// Marked after the insert so a failed insert throws before the mark is written.
		prefs.edit().putBoolean(GRAVE_PREF + h.mId, true).commit();
	}

	@Override
	public void hatchiChanged(int index) {
		// The chosen hatchi may have been left idle, so its missed ticks are applied before it is
		// drawn.
		mHatchis.setCurrentHatchi(index);
		catchupTime(this, true, index);
		showHatchi();
	}

	@Override
	public void addHatchiSlot() {
		// The larger slot count only lasts once it is saved.
		mHatchis.increaseHatchiSlots();
		mHatchis.saveHatchis();
	}

	private void chooseBackground() {
		// Screenshots the root view and lays the chooser over it; root must be a ViewGroup and
		// must already be laid out.
		View pet = findViewById(R.id.root);
		Bitmap shot = Bitmap.createBitmap(pet.getWidth(), pet.getHeight(), Bitmap.Config.ARGB_8888);
		pet.draw(new Canvas(shot));
		mBackgroundSelector = new BackgroundSelector(this);
		((ViewGroup) pet).addView(mBackgroundSelector, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mBackgroundSelector.start(shot, this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the not-enough-coins dialog is built here; other ids give null.
		if (id != DIALOG_NOT_ENOUGH_COINS)
			return null;
		return new AlertDialog.Builder(this).setTitle(R.string.Sorry).setMessage(R.string.Not_enough_coins)
				.setPositiveButton(R.string.get_coins, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Get coins opens the shop on its coin page as a SHOP_REQUEST.
						startActivityForResult(new Intent(MainActivity.this, ShopActivity.class).putExtra("BUY_COINS", true),
								SHOP_REQUEST);
					}
				}).setNegativeButton(R.string.Not_now, null).create();
	}

	/**
	 * Fades the background chooser out, then shows the chosen background behind the hatchi.
	 */
	public void endBackgroundChooserSlowly(Context context) {
		// The field is cleared and the new background drawn before the fade; a second call finds
		// null and only redraws the background.
		final BackgroundSelector selector = mBackgroundSelector;
		mBackgroundSelector = null;
		showBackground();
		if (selector == null)
			return;
		selector.end();
		// The chooser fades over 300 ms and is removed from its parent when the fade ends.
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
		// The stored index defaults to 0 and must lie within BackgroundAdapter.mImageIds.
		int bg = PreferenceManager.getDefaultSharedPreferences(this).getInt("CURRENT_BACKGROUND", 0);
		mPetArea.setBackgroundResource(BackgroundAdapter.mImageIds[bg]);
	}

	/**
	 * A completed achievement goes to Google while signed in (the first one missed while signed
	 * out offers the sign-in once) and is posted to Facebook when the user allows it.
	 */
	private void achievementCompleted(Achievement achievement) {
		// One completed while the screen is away comes back through processPending
		if (achievement == null || !isForeground)
			return;
		// While signed in, the achievement is unlocked with its Google id.
		if (isSignedIn()) {
			unlockAchievement(getString(achievement.mGplus_id));
		} else if (!Achievements.achievementSignInShown(this)) {
			Achievements.setAchievementSignInShown(this, true);
			new GoogleUnauthenticatedDialogFragment(true).show(getSupportFragmentManager(), "google");
		}
		// Facebook posting is on unless the user has turned fbpostachievements off.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fbpostachievements", true))
			mFacebook.postAchievement(achievement.mFacebook_id);
	}

	@Override
	public void onGoogleLoginClicked() {
		beginUserInitiatedSignIn();
	}

	@Override
	public void onGoogleLogoutClicked() {
		signOut();
	}

	@Override
	public void onViewAchievementsClicked() {
		showAchievements();
	}

	@Override
	public void onFacebookLoginClicked() {
		mFacebook.login(this);
	}

	@Override
	public void onAppOfTheDayFacebookLoginClicked() {
		mFacebook.login(this);
	}

	@Override
	public void onLoggedIn() {
		// A share waiting on the login runs once, and then the request data is fetched.
		if (mShareAfterLogin) {
			mShareAfterLogin = false;
			shareOnFacebook();
		}
		mFacebook.getRequestData(this);
	}

	@Override
	public void onFacebookLogoutClicked() {
		mFacebook.logout();
	}

	@Override
	public void onFacebookShareHatchiClicked() {
		shareOnFacebook();
	}

	/**
	 * Shares the hatchi with a picture of the pet screen, logging in first when needed.
	 */
	private void shareOnFacebook() {
		// Logged out: the share is remembered and resumed by onLoggedIn.
		if (!mFacebook.isAuthenticated()) {
			mShareAfterLogin = true;
			mFacebook.login(this);
			return;
		}
		// Reads the current hatchi from a fresh Hatchis, so it needs one to exist.
		Hatchi h = new Hatchis(this).getCurrentHatchi();
		// Age in whole days by integer division, as in showDead.
		mFacebook.shareHatchiToFacebook(this, h.mName, h.mTrait,
				getString(R.string.days_old, h.mLifeTime / Constants.oneDay), h.mLoveFood,
				HatchiUtils.getZodiacSign(h, this));
	}

	/**
	 * Opens the app's Facebook page; liking it pays once.
	 */
	@Override
	public void onFacebookLikeHatchiClicked() {
		// The page opens on every call; coins are credited on the first call only, and the flag is
		// stored before the credit.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LIKE_PAGE)));
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (!prefs.getBoolean("prefs_earned_coins", false)) {
			prefs.edit().putBoolean("prefs_earned_coins", true).commit();
			ShopActivity.addCoins(this, COINS_FOR_LIKE, false);
		}
	}

	/**
	 * Kept as a field so PrepareRequestTokenActivity can call back into sendTweet after the
	 * Twitter sign-in.
	 */
	private final PrepareRequestTokenActivity.MainCallbacks mTweetCallback = new PrepareRequestTokenActivity.MainCallbacks() {
		@Override
		public void sendTweet() {
			MainActivity.this.sendTweet();
		}
	};

	/**
	 * Tweets the current hatchi, signing in to Twitter first when needed.
	 */
	private void tweet() {
		// The callback and type are set first so the sign-in screen knows where to return.
		PrepareRequestTokenActivity.setMainCallback(mTweetCallback);
		PrepareRequestTokenActivity.setType(PrepareRequestTokenActivity.TYPE_PET_SCREEN);
		// The auth check runs off the main thread; onPostExecute runs on the main thread, where it
		// can start activities.
		new AsyncTask<SharedPreferences, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(SharedPreferences... params) {
				return TwitterUtils.isAuthenticated(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean isAuthenticated) {
				if (isAuthenticated)
					sendTweet();
				else
					startActivity(new Intent(MainActivity.this, PrepareRequestTokenActivity.class));
			}
		}.execute(PreferenceManager.getDefaultSharedPreferences(this));
	}

	void sendTweet() {
		// The screenshot is taken on the main thread before the network thread starts; the picture
		// is attached only when it was saved.
		final boolean savedPic = new ScreenshotTaker(this).takeScreenshot();
		final String msg = getString(R.string.twitter_msg, new Hatchis(this).getCurrentHatchi().mName);
		// Sending happens off the main thread; the toast is posted back through mHandler.
		new Thread() {
			public void run() {
				int result = R.string.Tweet_sent;
				try {
					TwitterUtils.sendTweet(PreferenceManager.getDefaultSharedPreferences(MainActivity.this), msg,
							savedPic ? new File(ScreenshotTaker.getScreenshotPath()) : null);
				} catch (TwitterException ex) {
					// A Twitter error shows tweet_banned and any other failure shows no_tweet.
					result = R.string.tweet_banned;
				} catch (Exception ex) {
					result = R.string.no_tweet;
				}
				final int message = result;
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
						// The tweet reward is paid only when the tweet was sent.
						if (message == R.string.Tweet_sent)
							completedPost(MainActivity.this, Constants.COMMAND_TWITTER);
					}
				});
			}
		}.start();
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
		// False until the purchase flag is stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PURCHASED_PREF, false);
	}

	public static void playSoundfromService(Context context, int sound) {
		// The previous player is released before a new one starts, so only one sound plays at a
		// time.
		if (mp != null)
			mp.release();
		mp = MediaPlayer.create(context, sound);
		// MediaPlayer.create can return null; then nothing plays and mp stays null for the next
		// call.
		if (mp != null) {
			// The app volume is set on both channels.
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
		// Adult and teen forms can have their own eye positions; all other states use the baby
		// position.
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
		// Substring tests in the order adult, teen, child; a type with none of them counts as
		// baby.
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
		// With clear, the editor drops all entries of to before the copied entries are put.
		SharedPreferences.Editor ed = to.edit();
		if (clear)
			ed.clear();
		for (Map.Entry<String, ?> entry : from.getAll().entrySet()) {
			Object v = entry.getValue();
			String key = entry.getKey();
			// Only boolean, float, int, long and string values are copied; entries of any other
			// type are skipped.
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
		// All changes are written in a single commit.
		ed.commit();
	}

	public static void updateWidget(Context context) {
		// An explicit broadcast to the widget provider class asks it to redraw.
		Intent intent = new Intent("com.garmerio.hatchi.WIDGET_REFRESH");
		intent.setClass(context, HatchiWidgetNew.class);
		context.sendBroadcast(intent);
	}

	public static int widgetCount(Context context) {
		// Counts the placed widgets of this provider; 0 when none are placed.
		return AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, HatchiWidgetNew.class)).length;
	}

	/**
	 * Runs the heartbeat's rates over the ticks missed since the hatchi's heart time, then saves
	 * it and lets it evolve. The pet screen passes fromPetScreen; the service and boot do not.
	 */
	public static void catchupTime(Context context, boolean fromPetScreen, int index) {
		// Works on a fresh Hatchis loaded from storage, so it can run without the pet screen.
		Hatchis hatchis = new Hatchis(context);
		Hatchi h = hatchis.getHatchi(index);
		// Missing, dead and egg hatchis are skipped, since an egg is not alive.
		if (h == null || !h.mIsAlive)
			return;
		long now = System.currentTimeMillis();
		// Whole ticks only: 2.5 × timespeed elapsed gives 2; a partial tick is not carried over,
		// because mHeartTime becomes now below.
		long ticks = (now - h.mHeartTime) / HeartService.timespeed;
		// No ticks, or a clock set back, leaves the hatchi unchanged and unsaved.
		if (ticks <= 0)
			return;

		// Each stat loses one point per RATE_DOWN + 1 ticks, floored at 0 by decay.
		h.mHunger = decay(h.mHunger, ticks, Constants.HUNGER_RATE_DOWN + 1);
		h.mSmarts = decay(h.mSmarts, ticks, Constants.SMARTS_RATE_DOWN + 1);
		h.mActive = decay(h.mActive, ticks, Constants.ACTIVE_RATE_DOWN + 1);
		h.mHygiene = decay(h.mHygiene, ticks, Constants.HYGIENE_RATE_DOWN + 1);
		h.mHappy = decay(h.mHappy, ticks, Constants.HAPPY_RATE_DOWN + 1);
		// Asleep, energy rises one point per 7 ticks up to 100; 20 ticks add 2.
		if (h.mIsSleeping)
			h.mEnergy = (int) Math.min(100, h.mEnergy + ticks / 7);
		else
			h.mEnergy = decay(h.mEnergy, ticks, Constants.ENERGY_RATE_DOWN + 1);

		// Ticks add to the poo counter; with frequency 12, a count of 3 plus 10 ticks makes 13,
		// sets mIsPood and leaves 1.
		long poo = h.mPooCount + ticks;
		if (poo >= Constants.kPoopFrequency) {
			h.mIsPood = true;
			poo %= Constants.kPoopFrequency;
		}
		h.mPooCount = (int) poo;

		// Illness grows only while both hunger and hygiene are below their limits and the hatchi
		// is not vaccinated.
		if (h.mHunger < Constants.kMinHungerToSick && h.mHygiene < Constants.kMinHygieneToSick && !h.mVaccination) {
			long sick = h.mSickCount + ticks;
			// With kSickCounter at K, a count of K-2 plus 5 ticks gives K+3: the hatchi turns
			// sick, 3 is added to mDeathCount and the count is held at K+1.
			if (sick > Constants.kSickCounter) {
				h.mIsSick = true;
				h.mDeathCount += (int) (sick - Constants.kSickCounter);
				sick = Constants.kSickCounter + 1;
				// Death comes once mDeathCount passes kDeathCounter; the row is saved below with
				// mIsAlive false.
				if (h.mDeathCount > Constants.kDeathCounter)
					h.mIsAlive = false;
			}
			h.mSickCount = (int) sick;
		}

		// The Fountain of Youth stops aging, so evolution waits while it is set.
		if (!h.mFountainOfYouth)
			h.mLifeTime += ticks;
		// Heart time moves to now so the next call counts only new ticks.
		h.mHeartTime = now;
		hatchis.saveHatchis();
		// Evolution is checked against the age plus any forced evolution time, for living hatchis
		// only.
		if (h.mIsAlive)
			HeartService.checkEvolutions(context, h.mLifeTime + h.mForceEvoTime, h.mState, index);
	}

	private static int decay(int value, long ticks, int period) {
		// Integer steps: value 50, 25 ticks and period 10 give 50 - 2 = 48, and the result never
		// drops below 0.
		return (int) Math.max(0, value - ticks / period);
	}

	/**
	 * Sends the current hatchi to the wild: a sanctuary row, then it leaves the list.
	 */
	public static void releasePet(Context context) {
		// Works on the current hatchi, which must exist.
		Hatchis hatchis = new Hatchis(context);
		Hatchi h = hatchis.getCurrentHatchi();
		Calendar now = Calendar.getInstance();
		ContentValues values = new ContentValues();
		// Stores Calendar's zero-based month, January being 0, unlike the grave row in showDead.
		values.put("month", now.get(Calendar.MONTH));
		values.put("date", now.get(Calendar.DAY_OF_MONTH));
		values.put("year", now.get(Calendar.YEAR));
		values.put("pet_type_db", h.mType);
		values.put("gender_db", context.getString(h.mGenderIsMale ? R.string.Male : R.string.Female));
		values.put("blood_db", h.mBloodType);
		values.put("trait", h.mTrait);
		values.put("petName", h.mName);
		DbHelper.getInstance(context).insert(Constants.PET_WILDLIFE_TABLE, values);
		// The hatchi leaves the list after its wildlife row is written.
		hatchis.removeCurrentHatchi();
		Achievements.completeAchievement(context, Achievements.RELEASE_HATCHI);
	}

	/**
	 * Heartbeats left before the current hatchi reaches its next stage; 0 for an adult.
	 */
	public static long heartbeatsToNextEvolution(Context context) {
		Hatchi h = new Hatchis(context).getCurrentHatchi();
		// Age counts forced evolution time, as in catchupTime's evolution check.
		long age = h.mLifeTime + h.mForceEvoTime;
		switch (h.mState) {
		case Constants.STATE_BABY:
			// Clamped at 0: with a threshold of 100 and an age of 130 it returns 0.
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
		// A tweet pays 50 and a Facebook post 100; any other command pays nothing.
		if (command == Constants.COMMAND_TWITTER)
			ShopActivity.addCoins(context, 50, false);
		else if (command == Constants.COMMAND_FACEBOOK_POST)
			ShopActivity.addCoins(context, 100, false);
	}

	/**
	 * The picture of a released hatchi's form that a Facebook share links to.
	 */
	public static String getWildHatchiImageLink(String petType) {
		// Form type T gives the base followed by T1.png.
		return WILD_HATCHI_IMAGE_BASE + petType + "1.png";
	}
}
