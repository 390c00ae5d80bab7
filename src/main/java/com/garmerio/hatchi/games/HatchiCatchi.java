/*
 * Runs a timed catching game. A three-second countdown starts play, foods then fall down seven
 * columns, and the player steps a character left or right with arrow buttons to catch them on the
 * bottom row. Separate handlers drive the countdown, item spawning, the game timer, the
 * end-of-game blink and each item's fall, and they share the score, the inGame flag and the
 * character's column. When time runs out, the pet's activity rises, the score is added as coins,
 * the high score is updated and the activity closes. Grid cell sizes are known only after the
 * board's first layout.
 */
package com.garmerio.hatchi.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;
import com.garmerio.hatchilib.shop.ShopActivity;

import java.util.ArrayList;

public class HatchiCatchi extends Activity {
	/**
	 * Milliseconds per countdown tick and per timer second; the end-of-game blink uses half of it.
	 */
	final static private int COUNTDOWN_SPEED = 1000;
	final static private int GRID_XCOUNT = 7;
	final static private int GRID_YCOUNT = 7;
	/**
	 * Cell sizes in pixels, zero until the board's first layout fills them in; GRID_Y2 gets the
	 * same value as GRID_Y and spaces the item rows.
	 */
	private int GRID_X, GRID_Y, GRID_Y2;
	private Button leftArrow, rightArrow;
	private LinearLayout rightArrowClick, leftArrowClick;
	private RelativeLayout board;
	private TextView scoreText, timerText, lowText, titleText, doneText, readyText;
	private ImageView hatchi;
	private InterstitialAd interstitial;
	int gameOverCount;
	/**
	 * onCreate sets this to 3, and the countdown handler counts it down past zero, where its chain
	 * of messages stops.
	 */
	private int messageCount = -1;
	/**
	 * The character's column, from -3 at the left to 3 at the right, with 0 in the middle.
	 */
	private int hatchiXpos = 0;
	private int score;
	private Typeface mFont;
	/**
	 * Items are never removed from this list, so the game-over and lifecycle loops reach every
	 * fall handler ever started.
	 */
	ArrayList<Item> itemList = new ArrayList<Item>();

	PauseHandler countdownHandler = new PauseHandler() {
		@SuppressWarnings("static-access")
		@Override
		protected void processMessage(Message message) {
			// Starting from 3, the ticks show 3, 2 and 1, show GO and start play at 0, then clear
			// the text at -1 and send nothing more.
			if (messageCount >= 1) {
				MainActivity.playSoundfromService(HatchiCatchi.this, R.raw.leftright);
				readyText.setText(messageCount + "");
				sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
			}
			else if (messageCount == 0) {
				readyText.setText(getString(R.string.GO));
				MainActivity.playSoundfromService(HatchiCatchi.this, R.raw.attention);
				startGame();
				sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
			}
			else {
				readyText.setText("");
			}
			messageCount--;
		}
	};
	PauseHandler newItemHandler = new PauseHandler() {
		@Override
		protected void processMessage(Message message) {
			if (inGame) {
				Item item = new Item(HatchiCatchi.this);
				itemList.add(item);
				int randomTime = 0;
				int difficulty = Games.settings_game3dif;
				// Per-row fall delay in ms: difficulty 1 gives 300 to 999, 2 gives 200 to 799 and
				// 3 gives 50 to 449; any other value leaves it at 0.
				if (difficulty == 1)
					randomTime = (int) (((Math.random() * 7) + 3) * 100);
				else if (difficulty == 2)
					randomTime = (int) (((Math.random() * 6) + 2) * 100);
				else if (difficulty == 3)
					randomTime = (int) (((Math.random() * 4) + 0.5) * 100);
				// Math.random() * 7 truncates to 0..6, so subtracting 3 gives a column from -3 to
				// 3, the same range the character moves in.
				item.start(((int) (Math.random() * GRID_XCOUNT) - 3), randomTime);
				// The next spawn comes after 1500, 1000 or 500 ms for difficulty 1, 2 or 3; the
				// chain ends once inGame is false.
				sendEmptyMessageDelayed(0, 1500 - ((Games.settings_game3dif - 1) * 500));
			}
		}
	};

	PauseHandler countdownHandler2 = new PauseHandler() {
		@Override
		protected void processMessage(Message message) {
			if (inGame) {
				time--;
				// Pads to two digits, so 9 shows 00:09 and 15 shows 00:15.
				if (time > 9)
					timerText.setText("00:" + time);
				else
					timerText.setText("00:0" + time);
				if (time > 0)
					sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
				else {
					// Reached once, when time hits 0; gameOver clears inGame, so a later tick
					// would do nothing.
					gameOver();
				}
			}
		}
	};
	PauseHandler gameOverHandler = new PauseHandler() {
		@Override
		public void processMessage(Message msg) {
			// gameOver sets this to 4, so the ticks see 3, 2, 1, 0 and -1. The text hides and
			// shows twice in half-second steps, stays visible for a full second, and then the
			// result is saved.
			gameOverCount--;

			if (gameOverCount == 3) {
				readyText.setVisibility(View.INVISIBLE);
				sendEmptyMessageDelayed(0, COUNTDOWN_SPEED / 2);
			}
			else if (gameOverCount == 2) {
				readyText.setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(0, COUNTDOWN_SPEED / 2);
			}
			if (gameOverCount == 1) {
				readyText.setVisibility(View.INVISIBLE);
				sendEmptyMessageDelayed(0, COUNTDOWN_SPEED / 2);
			}
			else if (gameOverCount == 0) {
				readyText.setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
			}
			else if (gameOverCount == -1) {
				// The coins earned equal the final score.
				ShopActivity.addCoins(HatchiCatchi.this, score, false);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HatchiCatchi.this);
				int hs = prefs.getInt("game3highscore", 0);
				if (score > hs) {
					SharedPreferences.Editor ed = prefs.edit();
					ed.putInt("game3highscore", score);
					ed.commit();
				}
				finish();
			}
		}
	};
	private int time = 0;
	private boolean inGame = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hatchi_catchi);
		// Settings must load before init, which reads the game time for the timer text.
		Games.loadSettings(this);
		init();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		messageCount = 3;
		// The first tick comes after one second, so 3 appears about one second in and play starts
		// at about four seconds.
		countdownHandler.sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);

		// The interstitial is used only in free builds without a purchase on API 8 or later, and
		// the listener shows it as soon as it loads.
		if (Build.FREE_TO_PLAY(this) && !MainActivity.hasPurchased(this) && android.os.Build.VERSION.SDK_INT >= 8) {
			this.interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			});
			AdRequest adRequest = (new AdRequest.Builder())
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("TEST_DEVICE_ID")
					.build();
			interstitial.loadAd(adRequest);
		}
	}

	private void gameOver() {
		// Clearing inGame ends the spawn and timer chains and stops hatchiUpdate from catching
		// items. Removing each item's pending message leaves falling foods frozen where they are.
		inGame = false;
		readyText.setText(getString(R.string.TIME_UP));
		for (int i = 0; i < itemList.size(); i++)
			itemList.get(i).itemHandler.removeMessages(0);

		Hatchis hatchis = new Hatchis(HatchiCatchi.this);
		int active = hatchis.getCurrentHatchi().mActive;
		// Playing raises the current pet's activity by 20, capped at 100, so 90 becomes 100.
		active += 20;
		if (active > 100)
			active = 100;
		hatchis.getCurrentHatchi().mActive = active;
		hatchis.saveHatchis();

		gameOverCount = 4;

		gameOverHandler.sendEmptyMessageDelayed(0, COUNTDOWN_SPEED / 2);
	}

	private void startGame() {
		// Empties the board and re-adds the character, so it is the only child when spawning
		// begins.
		board.removeAllViews();
		if (hatchi.getParent() != null)
			((ViewGroup) hatchi.getParent()).removeView(hatchi);
		board.addView(hatchi);
		// The first item spawns at once, and later ones follow at the difficulty's interval.
		newItemHandler.sendEmptyMessage(0);
		time = Games.settings_game3time;
		countdownHandler2.sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
		inGame = true;
	}

	private void init() {
		score = 0;
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
		doneText = (TextView) findViewById(R.id.done);
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		if (doneText != null) {
			// The text size scales with screen width; for example, 690 px gives 30 sp.
			doneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (width / 23));
			doneText.setTypeface(mFont);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		titleText = (TextView) findViewById(R.id.title);
		titleText.setTypeface(mFont);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		scoreText = (TextView) findViewById(R.id.score);
		scoreText.setTypeface(mFont);
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		// Large screens get a bigger score font.
		if ((getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			scoreText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
		}
		readyText = (TextView) findViewById(R.id.ready);
		readyText.setTypeface(mFont);
		readyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		timerText = (TextView) findViewById(R.id.timer);
		timerText.setTypeface(mFont);
		timerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		timerText.setText("00:" + Games.settings_game3time);
		leftArrow = (Button) findViewById(R.id.leftarrow);
		rightArrow = (Button) findViewById(R.id.rightarrow);
		leftArrowClick = (LinearLayout) findViewById(R.id.leftarrowClick);
		// Each arrow and its container share one listener and one pressed flag, so touching either
		// one moves the character a single column.
		leftArrowClick.setOnTouchListener(leftArrowListener);
		rightArrowClick = (LinearLayout) findViewById(R.id.rightarrowClick);
		rightArrowClick.setOnTouchListener(rightArrowListener);
		leftArrow.setOnTouchListener(leftArrowListener);
		rightArrow.setOnTouchListener(rightArrowListener);
		hatchi = (ImageView) findViewById(R.id.hatchi);
		board = (RelativeLayout) findViewById(R.id.playBoard);
		if (hatchi.getParent() != null)
			((ViewGroup) hatchi.getParent()).removeView(hatchi);
		board.addView(hatchi);
		ViewTreeObserver viewTreeObserver = board.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed at once, so the grid is computed from the first layout only.
					board.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					GRID_X = (board.getWidth() / (GRID_XCOUNT + 1));
					// Rows use 80% of the height split into 7; a 700 px board gives 80, and the
					// character sits at a top margin of 7 * 80 = 560.
					GRID_Y = (int) ((board.getHeight() * 0.8) / GRID_YCOUNT);
					GRID_Y2 = (int) ((board.getHeight() * 0.8) / GRID_YCOUNT);
					RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) hatchi.getLayoutParams();
					lay.setMargins(GRID_X * 4 - hatchi.getWidth() / 2, GRID_Y * 7, 0, 0);
					hatchi.setLayoutParams(lay);
				}
			});
		}
	}

	void hatchiUpdate() {
		RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) hatchi.getLayoutParams();
		for (int i = 0; i < itemList.size(); i++) {
			Item item = itemList.get(i);
			// Moving under an item that is already on row 6 catches it, until time is up. The alive
			// flag stops the same item from scoring twice.
			if (inGame && hatchiXpos == item.xpos && item.alive) {
				if (item.ypos == 6) {
					item.alive = false;
					addScore();
				}
			}
		}
		lay.setMargins(hatchiXpos * GRID_X + GRID_X * 4 - hatchi.getWidth() / 2, GRID_Y * 7, 0, 0);
		hatchi.setLayoutParams(lay);
	}
	View.OnTouchListener leftArrowListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				leftPressed = false;
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The flag allows one step per press until ACTION_UP arrives, and -3 is the left
				// edge.
				if (!leftPressed && hatchiXpos > -3) {
					hatchiXpos--;
					leftPressed = true;
					MainActivity.playSoundfromService(HatchiCatchi.this, R.raw.leftright);
					hatchiUpdate();
				}
			}
			// Consuming every event keeps the following up event coming to this listener, which
			// resets the flag.
			return true;
		}
	};
	boolean leftPressed = false, rightPressed = false;
	View.OnTouchListener rightArrowListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				rightPressed = false;
			}
			else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The same as the left arrow, bounded by column 3.
				if (!rightPressed && hatchiXpos < 3) {
					hatchiXpos++;
					MainActivity.playSoundfromService(HatchiCatchi.this, R.raw.leftright);
					rightPressed = true;
					hatchiUpdate();
				}
			}
			return true;
		}
	};
	View.OnTouchListener boardListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float xpos = event.getX() / board.getWidth();
			xpos *= (GRID_XCOUNT - 4);
			float ypos = event.getY() / board.getWidth();
			ypos *= (GRID_YCOUNT - 4);
			boardClick((int) xpos, (int) ypos);
			return true;
		}
	};

	public void boardClick(int x, int y) {
		int boxwidth = (board.getWidth() / (GRID_XCOUNT - 4)) + 3;
		int boxheight = (board.getHeight() / (GRID_YCOUNT - 4)) + 3;
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.chip1);
		float density = getResources().getDisplayMetrics().density;
		int size = (int) (75 * density);
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(size, size);
		lay.setMargins(boxwidth * x + 15, boxheight * y + 15, 0, 0);
		board.addView(iv, lay);
	}

	/**
	 * A falling food: it starts above row 0 and its handler moves it down one row per delay until
	 * it is caught or passes the bottom.
	 */
	private class Item {
		int delay = 500;
		int xpos, ypos;
		/**
		 * True only while the item can still be caught; it is cleared on a catch or after the item
		 * falls past the last row.
		 */
		boolean alive = false;
		int[] foodItems = { R.drawable.apple1, R.drawable.burger1, R.drawable.cake1, R.drawable.pizza1, R.drawable.bread1,
				R.drawable.meat1, R.drawable.icecream1 };
		ImageView iv;
		PauseHandler itemHandler = new PauseHandler() {
			@Override
			public void processMessage(Message msg) {
				// start sets ypos to -1, so the first step puts the item on row 0.
				ypos++;
				RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				lay.height = (int) (50 * getResources().getDisplayMetrics().density);
				lay.width = (int) (50 * getResources().getDisplayMetrics().density);

				// Rows sit 1.2 cells apart, offset by a twelfth of a cell; with GRID_Y2 at 80, row
				// 6 gets a top margin of 6 * 96 + 6 = 582.
				lay.setMargins(xpos * GRID_X + GRID_X * 4 - iv.getWidth() / 2, (ypos * (GRID_Y2 + (GRID_Y2 / 5))) + GRID_Y2 / 12, 0, 0);
				iv.setLayoutParams(lay);
				// Row 7 is past the bottom, so the item is blanked and no further step is sent.
				if (ypos == GRID_YCOUNT) {
					iv.setImageBitmap(null);
					alive = false;
				}
				else if (ypos == GRID_YCOUNT - 1) {
					// On row 6 the item is caught if the character is already under it. Otherwise
					// it waits one more delay, during which hatchiUpdate can still catch it if the
					// character moves under it.
					if (hatchiXpos == xpos) {
						addScore();
						iv.setImageBitmap(null);
						alive = false;
					}
					else {
						sendEmptyMessageDelayed(0, delay);
					}
				}
				else {
					sendEmptyMessageDelayed(0, delay);
				}
			}
		};

		Item(Context context) {
			iv = new ImageView(context);
		}

		void start(int xpos, int delay) {
			ypos = -1;
			alive = true;
			this.xpos = xpos;
			this.delay = delay;
			// The view is added only once; the cast below relies on the board having given it
			// RelativeLayout params.
			if (iv.getParent() == null)
				board.addView(iv);
			iv.setImageResource(foodItems[(int) (Math.random() * foodItems.length)]);
			iv.setMaxWidth((int) (92 * getResources().getDisplayMetrics().density));
			iv.setMaxHeight((int) (92 * getResources().getDisplayMetrics().density));
			RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			lay.height = (int) (50 * getResources().getDisplayMetrics().density);
			lay.width = (int) (50 * getResources().getDisplayMetrics().density);
			// A provisional position; the first step, sent immediately, recomputes both margins.
			lay.setMargins(GRID_X * xpos + GRID_X * 3, (GRID_Y2 * 0) + 6, 0, 0);
			iv.setLayoutParams(lay);
			itemHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Each catch plays a sound and shows the new score, which later becomes the coin reward.
	 */
	void addScore() {
		MainActivity.playSoundfromService(this, R.raw.select);
		score++;
		scoreText.setText("" + score);
	}

	@Override
	public void onStart() {
		super.onStart();
		// An analytics session and a timed event run from onStart to onStop.
		FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
		FlurryAgent.logEvent("Game - HatchiCatchi", true);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("Game - HatchiCatchi");
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every handler, including each item's, is resumed here and paused in onPause.
		countdownHandler.resume();
		newItemHandler.resume();
		countdownHandler2.resume();
		gameOverHandler.resume();
		for (int i = 0; i < itemList.size(); i++)
			itemList.get(i).itemHandler.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		countdownHandler.pause();
		newItemHandler.pause();
		countdownHandler2.pause();
		gameOverHandler.pause();
		for (int i = 0; i < itemList.size(); i++)
			itemList.get(i).itemHandler.pause();
	}
}
