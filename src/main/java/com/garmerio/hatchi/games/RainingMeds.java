/*
 * A dodging mini-game: after a spoken countdown, meds fall down one of seven columns and the
 * player taps the left and right arrows to move the pet out from under them. Four kinds of handler
 * drive it in turn: countdownHandler ticks the countdown and calls startGame, newItemHandler
 * spawns an Item at intervals set by difficulty, each Item's own handler moves it down one row per
 * tick, and gameOverHandler blinks the final message and then pays out. Collisions are checked
 * both when a med moves and when the pet moves, through the shared hatchiXpos, inGame and
 * itemList. onPause and onResume pause and resume every handler, including each item's.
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

public class RainingMeds extends Activity 
{

	/**
	 * Columns are numbered -3 to 3. Adding 4 and multiplying by GRID_X, with the board split into
	 * eight GRID_X steps, puts column centres from 1/8 to 7/8 of the board width.
	 */
	private static final int GRID_XCOUNT = 7;
	private static final int GRID_YCOUNT = 7;
	/**
	 * These stay 0 until the global layout listener in init measures the board.
	 */
	private int GRID_X; 
	private int GRID_Y;
	private int GRID_Y2;

	/**
	 * The countdown handler only clears the text once this drops below 0. onCreate sets it to 3
	 * before the first tick.
	 */
	private int messageCount = -1;

	/**
	 * The pet's column, kept within -3 to 3 by the arrow listeners and compared with Item.xpos for
	 * collisions.
	 */
	private int hatchiXpos = 0; 

	private static final int COUNTDOWN_SPEED = 1000;
	
	/**
	 * Meds still on the board. Dodged meds are removed in the item handler, but a med that hits
	 * the pet stays here.
	 */
	ArrayList<Item> itemList = new ArrayList<Item>(); 
	
	String[] gameTitle; 
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hatchi_catchi);
		
		Games.loadSettings(this); 

		init();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		gameTitle = getResources().getStringArray(R.array.gameTitle); 
		
		// The interstitial is shown as soon as it finishes loading, and only for free builds with
		// no purchase on API 8 or later.
		if (Build.FREE_TO_PLAY(this) && !MainActivity.hasPurchased(this) && (android.os.Build.VERSION.SDK_INT >= 8)) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			interstitial.setAdListener(new AdListener() {
				public void onAdLoaded() {
					super.onAdLoaded();
					if (interstitial.isLoaded()) {
						interstitial.show();
					}
				}
			});
			AdRequest adRequest = new AdRequest.Builder()
			.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
			.addTestDevice("TEST_DEVICE_ID")
			.build();
			interstitial.loadAd(adRequest);
		}

		TextView tv = (TextView) findViewById(R.id.title);
		tv.setText(gameTitle[4]);

		// Trace: ticks one second apart show "3", "2" and "1", then at 0 show GO and call
		// startGame, then at -1 clear the text and stop rescheduling.
		messageCount = 3;
		countdownHandler.sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
	}
	
	PauseHandler countdownHandler = new PauseHandler()
	{

		protected void processMessage(Message msg)
		{
			if (messageCount >= 1)
			{
				MainActivity.playSoundfromService(RainingMeds.this, R.raw.leftright);
				readyText.setText("" + messageCount);
				sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
			} else if (messageCount == 0)
			{
				readyText.setText(getString(R.string.GO));
				MainActivity.playSoundfromService(RainingMeds.this, R.raw.attention);
				startGame(); 
				sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
			} else
			{
				readyText.setText("");
			}
			messageCount--;
		}
	};

	private void gameOver()
	{
		// Ends play: stops the meds, rewards the pet and starts the blinking game-over sequence.
		MainActivity.playSoundfromService(RainingMeds.this, R.raw.attention);
		inGame = false; 
		readyText.setText(getString(R.string.ouch_game_over));
		// Dropping each item's pending tick freezes the meds where they are. newItemHandler stops
		// itself because inGame is now false.
		for(int i=0;i<itemList.size();i++)
			itemList.get(i).itemHandler.removeMessages(0);
		Hatchis hatchis = new Hatchis(this);
		int active = hatchis.getCurrentHatchi().mActive;
		// Playing raises the pet's activity by 20, capped at 100; for example, 90 becomes 100.
		active += 20;
		if(active > 100){
			active = 100;
		}
		hatchis.getCurrentHatchi().mActive = active;
		hatchis.saveHatchis();
		// The handler decrements this before checking it: 3 hides the text, 2 shows it, 1 hides
		// it, 0 shows it and waits 1000 ms, and -1 settles the game.
		gameOverCount = 4;
		gameOverHandler.sendEmptyMessageDelayed(0, 500);
	}

	PauseHandler newItemHandler = new PauseHandler()
	{
		@Override
		protected void processMessage(Message msg)
		{
			if (inGame)
			{
				Item item = new Item(RainingMeds.this);
				itemList.add(item);
				
				int randomTime = 0;
				// Difficulty 1, 2 and 3 give a per-row fall delay of 600, 500 and 400 ms, and any
				// other value leaves it at 0.
				int difficulty = Games.settings_game5dif; 
				if (difficulty == 1)
					randomTime = 600;
				else if(difficulty == 2)
					randomTime = 500;
				else if(difficulty == 3)
					randomTime = 400;
				
				int xpos = 0;
				do
				{
					// Math.random()*7 truncates to 0..6, so xpos falls in -3..3. The loop never
					// repeats the previous column, and lastxpos starts at -10 so the first draw is
					// always accepted.
					xpos = (int) (Math.random() * GRID_XCOUNT) - 3;
				} while (xpos == lastxpos);
				lastxpos = xpos;
				
				item.start(xpos,randomTime);
				// Spawn interval: difficulty 1 gives 1000 ms, 2 gives 750 ms and 3 gives 500 ms.
				sendEmptyMessageDelayed(0, 1000 - (Games.settings_game5dif - 1)*250);

			}
		}

	};
	
	int lastxpos = -10;
	
	int count = 0;
	
	/**
	 * One falling med with its own ImageView and tick handler. Each tick moves it down one row,
	 * repositions it and then tests it against the pet.
	 */
	private class Item 
	{
		private int objwidth;
		int xpos;
		int ypos;
		int delay = 500;
		boolean alive = false;
		int[] foodItems = { R.drawable.meds };
		ImageView iv; 
		
		Item(Context context){iv = new ImageView(context); };
		
		PauseHandler itemHandler = new PauseHandler()
		{
			@Override
			public void processMessage(Message msg)
			{
				// start sets ypos to -1 and sends the first message at once, so the first tick
				// draws the med at row 0.
				ypos++;
				
				RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				lay.height = objwidth;
				lay.width = objwidth;
				// Rows are GRID_Y2 plus a fifth apart, with a small top inset. With GRID_Y2 = 100,
				// row 7 sits 7*120 + 8 = 848 px down.
				lay.setMargins(xpos * GRID_X + GRID_X * 4 - objwidth / 2,
						ypos * (GRID_Y2+GRID_Y2/5) + GRID_Y2/12 , 0, 0);
				iv.setLayoutParams(lay);
				
				// The pet sits at row 7, so a med in its column at rows 5 or 6 already counts as a
				// hit.
				if((ypos==5 || ypos==6) && hatchiXpos==xpos){
					gameOver(); 
				}else if(ypos == 7)
				{
					if(hatchiXpos != xpos){
						iv.setImageBitmap(null);
						alive = false;
						addScore(); 
						// A dodged med leaves the board and the list.
						board.removeView(iv);
						itemList.remove(Item.this);
					}else
						gameOver(); 
					
				}else {
					sendEmptyMessageDelayed(0, delay);
				}
				
			}
		};
		
		/**
		 * Resets and launches an item. The view is added to the board only if it has no parent, so
		 * a reused item is not added twice.
		 */
		void start(int xpos,int delay){
			ypos = -1;
			alive = true; 
			this.xpos = xpos;
			this.delay = delay; 
			if (iv.getParent() == null)
				board.addView(iv);
			iv.setImageResource(foodItems[(int) (Math.random() * foodItems.length)]);
			iv.setMaxWidth((int)(132*getResources().getDisplayMetrics().density));
			iv.setMaxHeight((int)(132*getResources().getDisplayMetrics().density));
			
			// The cast holds because the view sits in the board, which is a RelativeLayout.
			RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) iv
					.getLayoutParams();
			// Med size follows screen height: 1920 px gives 256 px.
			objwidth = (int) (getResources().getDisplayMetrics().heightPixels/7.5);
			lay.height = objwidth;
			lay.width = objwidth;
			lay.setMargins(GRID_X * xpos + GRID_X * 4 - objwidth / 2, ypos * (GRID_Y2+GRID_Y2/5) + GRID_Y2/12 , 0, 0);
			iv.setLayoutParams(lay);
			itemHandler.sendEmptyMessage(0);
		}
	};

	int gameOverCount; 
	PauseHandler gameOverHandler = new PauseHandler()
	{
		@Override
		public void processMessage(Message msg){
			gameOverCount--; 
			if(gameOverCount == 3){
				readyText.setVisibility(View.INVISIBLE);
				sendEmptyMessageDelayed(0, 500);
			}
			else if(gameOverCount == 2){
				readyText.setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(0, 500);
			}
			if(gameOverCount == 1){
				readyText.setVisibility(View.INVISIBLE);
				sendEmptyMessageDelayed(0, 500);
			}
			else if(gameOverCount == 0){
				readyText.setVisibility(View.VISIBLE);
				sendEmptyMessageDelayed(0, 1000);
			}else if(gameOverCount == -1){
				// Coins equal the score. The high score is written only when it is beaten.
				ShopActivity.addCoins(RainingMeds.this,score,false); 
				
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RainingMeds.this);
				int hs = prefs.getInt("game5highscore", 0);
				if (score > hs) {
					SharedPreferences.Editor ed = prefs.edit();
					ed.putInt("game5highscore", score);
					ed.commit();
				}
				
				finish(); 
			}
		}
	};
	
	private int time = 0;
	
	private Typeface mFont;
	private RelativeLayout board;
	
	private boolean inGame = false; 
	
	/**
	 * Clears leftover views, such as chips and old meds, then re-adds the pet and starts spawning.
	 */
	private void startGame(){
		board.removeAllViews(); 
		if (hatchi.getParent() != null)
			((ViewGroup) hatchi.getParent()).removeView(hatchi);
		board.addView(hatchi);
		
		newItemHandler.sendEmptyMessage(0); 
		time = Games.settings_game3time; 
		inGame = true; 
	}

	private TextView doneText;
	private TextView scoreText;
	private int score;
	/**
	 * Sets fonts and sizes, wires the arrow listeners and places the pet on the board. Grid sizes
	 * are filled in later by the layout listener.
	 */
	private void init()
	{
		score = 0;
		
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");

		doneText = (TextView) findViewById(R.id.done);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		if (doneText !=null)
		{
			// Text size scales with screen width: 1080 px gives 46 sp.
			doneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width / 23);
			doneText.setTypeface(mFont);
		}

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		titleText = (TextView) findViewById(R.id.title);
		titleText.setTypeface(mFont);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		
		scoreText = (TextView) findViewById(R.id.score);
		scoreText.setTypeface(mFont);
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) 
		{
			scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 34);
		}
		
		readyText = (TextView) findViewById(R.id.ready);
		readyText.setTypeface(mFont);
		readyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

		timerText = (TextView) findViewById(R.id.timer);
		timerText.setTypeface(mFont);
		timerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		timerText.setVisibility(View.GONE);
		
		leftArrow = (Button) findViewById(R.id.leftarrow);
		rightArrow = (Button) findViewById(R.id.rightarrow);
		
		leftArrowClick = (LinearLayout) findViewById(R.id.leftarrowClick);
		// The arrow and the larger layout around it share one listener, so touching either moves
		// the pet.
		leftArrowClick.setOnTouchListener(leftArrowListener);
		rightArrowClick = (LinearLayout) findViewById(R.id.rightarrowClick);
		rightArrowClick.setOnTouchListener(rightArrowListener);
		
		leftArrow.setOnTouchListener(leftArrowListener);
		rightArrow.setOnTouchListener(rightArrowListener);

		hatchi = (ImageView) findViewById(R.id.hatchi);
		board = (RelativeLayout) findViewById(R.id.playBoard);

		// The pet is detached from any parent and added to the board, so its layout params are
		// RelativeLayout ones for hatchiUpdate to cast.
		if (hatchi.getParent() != null)
			((ViewGroup) hatchi.getParent()).removeView(hatchi);
		board.addView(hatchi);
		
		ViewTreeObserver viewTreeObserver = board.getViewTreeObserver();
		if (viewTreeObserver.isAlive()) {
			viewTreeObserver
					.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The listener removes itself, so the grid is measured only once,
							// after the board has a real size.
							board.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							GRID_X = board.getWidth() / 8;
							// With a board height of 1400, GRID_Y is 1120 / 7 = 160, so the pet's
							// top margin of 7*GRID_Y places it at 80% of the board.
							GRID_Y = (int) (((double) board.getHeight() * .8) / (double) GRID_YCOUNT) ;
							GRID_Y2 = (int) (((double) board.getHeight() * .8) / (double) (GRID_YCOUNT) );
							
							RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) hatchi
									.getLayoutParams();
							lay.setMargins(GRID_X * 4 - hatchi.getWidth() / 2,
									GRID_Y * 7, 0, 0);
							hatchi.setLayoutParams(lay);
						}
					});
		}
	}

	private InterstitialAd interstitial;
	private TextView readyText;
	private TextView timerText;
	private TextView titleText;
	private Button rightArrow;
	private Button leftArrow;
	private ImageView hatchi;
	private LinearLayout rightArrowClick;
	private LinearLayout leftArrowClick;
	
	/**
	 * Each allows one step per press. The flag is set by a move on ACTION_DOWN and cleared on
	 * ACTION_UP.
	 */
	boolean leftPressed = false; 
	boolean rightPressed = false;
	
	View.OnTouchListener leftArrowListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				leftPressed = false; 
			}
			else if(event.getAction() == MotionEvent.ACTION_DOWN && !leftPressed)
			{
				// Moves only during play and never past column -3.
				if(hatchiXpos > -3 && inGame)
				{
					hatchiXpos--;
					leftPressed = true;
					MainActivity.playSoundfromService(RainingMeds.this, R.raw.leftright);
					hatchiUpdate();
				}
			}
			return true;
		}
		
	};

	/**
	 * After the pet moves, every alive med at row 7 in another column scores, and every alive med
	 * at rows 5 to 7 in the pet's new column ends the game. The pet is then redrawn at its new
	 * column.
	 */
	void hatchiUpdate(){
		RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) hatchi
				.getLayoutParams();
		
		for(int i=0;i<itemList.size();i++){
			Item item = itemList.get(i);
			if(hatchiXpos != item.xpos && item.alive && item.ypos == 7){
				item.alive = false; 
				addScore(); 
			}
			if(hatchiXpos == item.xpos && item.alive && (item.ypos==7 || item.ypos==6 || item.ypos==5)){
				item.alive = false;
				gameOver(); 
			}
		}

		lay.setMargins(hatchiXpos * GRID_X + GRID_X * 4 - hatchi.getWidth() / 2,
				GRID_Y * 7, 0, 0);
		hatchi.setLayoutParams(lay);
	}
	
	View.OnTouchListener rightArrowListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				rightPressed = false; 
			}
			else if(event.getAction() == MotionEvent.ACTION_DOWN && !rightPressed)
			{
				if(hatchiXpos < 3 && inGame){
					hatchiXpos++;
					MainActivity.playSoundfromService(RainingMeds.this, R.raw.leftright);
					rightPressed = true;
					
					hatchiUpdate();
				}
			}
			return true;
		}

	};

	View.OnTouchListener boardListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Maps a touch to a 3x3 cell. Both coordinates are divided by the board width, so on a
			// 900 px wide board a touch at x = 450 gives cell 1.
			float xpos = event.getX()/board.getWidth();
			xpos *= 3;
			float ypos = event.getY()/board.getWidth();
			ypos *= 3;
			
			boardClick((int)xpos,(int)ypos);
			
			return true;
		}
		
	};
	
	public void boardClick(int x, int y)
	{
		// Cells are a third of the board plus 3 px, and the chip is inset 15 px. For width 900,
		// cell 1 starts at 303 + 15 = 318.
		int boxwidth = 3+board.getWidth()/3;
		int boxheight = 3+board.getHeight()/3;
		
		ImageView iv = new ImageView(this);
		iv.setImageResource(R.drawable.chip1);
		
		int dim = (int) (75 * getResources().getDisplayMetrics().density);
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(dim,dim);
		lay.setMargins(boxwidth*x + 15, boxheight*y + 15, 0, 0);
		board.addView(iv,lay);
	}

	void addScore()
	{
		score++; 
		scoreText.setText(""+score);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		
		// Starts an analytics session and a timed event, both ended in onStop.
		FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
		
		FlurryAgent.logEvent("Game - RainingMeds", true); 
	}

	@Override
	public void onStop()
	{
		super.onStop();
	    
		FlurryAgent.endTimedEvent("Game - RainingMeds");
		FlurryAgent.onEndSession(this);
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Resumes every handler, including each falling med's, so the game continues where onPause
		// froze it.
		countdownHandler.resume();
		newItemHandler.resume();
		
		gameOverHandler.resume();
		for(int i=0;i<itemList.size();i++)
			itemList.get(i).itemHandler.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Pauses every handler, including each med's, so nothing moves or spawns while the
		// activity is hidden.
		countdownHandler.pause();
		newItemHandler.pause();
		gameOverHandler.pause();
		for(int i=0;i<itemList.size();i++)
			itemList.get(i).itemHandler.pause();
	}
}
