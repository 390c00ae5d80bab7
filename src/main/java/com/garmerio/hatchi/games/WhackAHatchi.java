/*
 * Runs a timed tapping game on a 3x3 board. onCreate starts a 3-2-1-GO countdown, and at GO
 * startGame clears the board and starts two handlers: a one-second clock, and a spawner that
 * alternately fills free squares with images and clears them. A touch on the board becomes a
 * square index in boardClick, and a tap on an occupied square removes its image and scores a
 * point. When the clock reaches 0, gameOver stops play and raises the current hatchi's mActive.
 * gameOverHandler then blinks the text, pays coins equal to the score, keeps a high score, and
 * finishes.
 */
package com.garmerio.hatchi.games;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;
import com.garmerio.hatchilib.shop.ShopActivity;

public class WhackAHatchi extends Activity {	
	
	private TextView titleText, readyText, lowText, timerText;
	private RelativeLayout board;
	private ImageView hatchi;
	private Button leftArrow, rightArrow;
	private LinearLayout leftArrowClick, rightArrowClick;
	
	private Typeface mFont;  
	
	private int score;
	/**
	 * Set to 3 in onCreate; the countdown decrements it once per message.
	 */
	private int messageCount = -1;
	private int GRID_X, GRID_Y;
	private static final int GRID_XCOUNT = 7, GRID_YCOUNT = 7;
	private int GRID_Y2;
	private static final int COUNTDOWN_SPEED = 1000;
	private int hatchiXpos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.whack_a_hatchi);
	    Games.loadSettings(this);
	    init();
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);  
		// The first countdown message arrives one second after start.
		messageCount = 3;
		countdownHandler.sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);		
	}
	
	PauseHandler countdownHandler = new PauseHandler() {
	    @Override
	    public void processMessage(Message msg) {
	    	// From 3, the messages show 3, 2 and 1, and at 0 they show GO and start the game. The
	    	// message after GO, at -1, shows the score and schedules nothing more, so the
	    	// countdown stops.
	    	if(messageCount>=1)
	    	{
	    		readyText.setText(""+messageCount);
	    		MainActivity.playSoundfromService(WhackAHatchi.this, R.raw.leftright);
	    		sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
	    	}
	    	else if(messageCount==0)
	    	{
	    		MainActivity.playSoundfromService(WhackAHatchi.this, R.raw.select);
	    		readyText.setText(getString(R.string.GO));
	    		startGame();
	    		sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
	    	}
	    	else
	    	{
	    		// Replaces GO with the current score one second after play starts; addScore keeps
	    		// this text up to date afterwards.
	    		readyText.setText(""+score);
	    	}
			messageCount--;
	    }
	};
	
	PauseHandler countdownHandler2 = new PauseHandler() {
	    @Override
	    public void processMessage(Message msg) {
	    	// Once gameOver clears inGame, a pending tick does nothing. Seconds are padded to two
	    	// digits, e.g. 12 shows 00:12 and 7 shows 00:07.
	    	if(inGame)
			{
				time--;
				if(time>9)
					timerText.setText("00:"+time);
				else
					timerText.setText("00:0"+time);
				if(time>0)
				{
					sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
				}				
				else
				{
					// At zero no further tick is scheduled and the game ends.
					gameOver();
				}
			}
	    }
	};
	
	PauseHandler eventHandler = new PauseHandler() {
	    @Override
	    public void processMessage(Message msg) {
	    	if(inGame)
			{
	    		// The handler alternates between filling and clearing. After a fill, the images
	    		// stay 2000 - (difficulty - 1) * 500 ms, i.e. 2000, 1500 or 1000 ms for difficulty
	    		// 1, 2 or 3. After a clear, the next fill comes 1000 ms later.
	    		if(boardEmpty)
	    		{
	    			int numHatchis = 0;
	    			float rand = (float)Math.random();
	    			if(Games.settings_game4dif==1)
	    			{
	    				// (int)(rand * 2) is 0 or 1, giving 1 or 2 images; difficulty 2 gives 1 to
	    				// 3 and difficulty 3 gives 1 to 4. Any other difficulty value spawns none.
	    				numHatchis = (int)(rand*2)+1;
	    			}
	    			else if(Games.settings_game4dif==2)
	    			{
	    				numHatchis = (int)(rand*3)+1;
	    			}
	    			else if(Games.settings_game4dif==3)
	    			{
	    				numHatchis = (int)(rand*4)+1;
	    			}
		    		for(int i=0; i<numHatchis; i++)		    		
		    		{
		    			showHatchi();
		    		}
		    		sendEmptyMessageDelayed(0, 2000-(Games.settings_game4dif-1)*500);	 
		    		boardEmpty = false;
	    		}
	    		else
	    		{
	    			clearBoard();
	    			sendEmptyMessageDelayed(0, 1000);
	    		}
			}  	
	    }
	};
	
	private void showHatchi()
	{
		// Retries random squares until it finds a free one, so at least one square must be free.
		// Fills stay within this because the board is cleared before each one and holds at most 4
		// images.
		int num;
		do
		{
			num = (int)(Math.random()*9);
		}
		while (square[num]==true);
		square[num] = true;		
		
		// Square num sits at column num % 3 and row num / 3, offset a seventh into its box. E.g.
		// on a 300 px board the box is 103 px, and num 5 gives column 2, row 1, margins 220 and
		// 117.
		int boxwidth = board.getWidth()/3 + 3;
		int boxheight = board.getHeight()/3 + 3;
		
		ImageView iv = new ImageView(this);		
		iv.setImageResource(R.drawable.whack);

		float density = getResources().getDisplayMetrics().density; 
		// This 75 dp size is replaced below by 0.7 of the box width for both sides, which relies
		// on the board being square.
		int dim = (int) (75 * density); 
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(dim, dim);
		// Kept so that boardClick and clearBoard can find and drop the image for this square.
		ivlist[num] = iv;
		lay.setMargins(num%3*boxwidth + boxwidth/7, (num/3)*boxheight+boxheight/7, 0, 0);	
		lay.width = (int) (boxwidth*0.7);
		lay.height = (int) (boxwidth*0.7);

		board.addView(iv, lay);
	}
	
	private void clearBoard()
	{
		// Removes every image and resets all nine flags and references. boardEmpty makes the next
		// eventHandler message fill the board.
		board.removeAllViews();
		for(int i=0; i<9; i++)
		{
			square[i] = false;
			if(ivlist[i]!=null)
			{
				ivlist[i].setImageBitmap(null);
				ivlist[i] = null;
			}
		}
		boardEmpty = true;
	}
	
	private void gameOver() {
		// Clearing inGame stops the clock, the spawner and scoring; messages already pending then
		// do nothing.
		inGame = false;
		readyText.setText(getString(R.string.TIME_UP));//TIME UP!
		readyText.setVisibility(View.VISIBLE);
		
		// gameOverHandler decrements before acting, so its first step sees 3.
		gameOverCount = 4;
		gameOverHandler.sendEmptyMessageDelayed(0, 500);
		
		Hatchis hatchis = new Hatchis(this);
		int active = hatchis.getCurrentHatchi().mActive;
		// Activity rises by 20 and is capped at 100, saved at once.
		active = active+20;
		if(active>100)
			active = 100;
		hatchis.getCurrentHatchi().mActive = active;
		hatchis.saveHatchis();
	}
	
	private void startGame() {
		// clearBoard leaves boardEmpty true, so the spawner's first message, 800 ms later, fills
		// the board.
		clearBoard();
		time = Games.settings_game4time;
		// The first tick comes one second after GO.
		countdownHandler2.sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
		eventHandler.sendEmptyMessageDelayed(0, 800);
		// Both messages are delayed, so inGame is already true when they run.
		inGame = true;		
	}	
	
	private void init()
	{
		score = 0;
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf"); 
		Display display = getWindowManager().getDefaultDisplay(); 
		int screenWidth = display.getWidth();  // deprecated		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		titleText = (TextView) findViewById(R.id.title);  		
		titleText.setTypeface(mFont);
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		
		readyText = (TextView) findViewById(R.id.ready);
		readyText.setTypeface(mFont);
		readyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		
		timerText = (TextView) findViewById(R.id.timer);
		timerText.setTypeface(mFont);
		timerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		timerText.setText("00:"+Games.settings_game4time);
		
		board = (RelativeLayout) findViewById(R.id.background);
		
		board.setOnTouchListener(boardListener);
		RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams) board.getLayoutParams();
		// Both sides use the screen width, which makes the board square; e.g. a 1080 px wide
		// screen gives an 885 px board.
		lay.width = (int) (metrics.widthPixels*0.82);
		lay.height = (int) (metrics.widthPixels*0.82);
		board.setLayoutParams(lay);		
	}
	
	/**
	 * square[i] is true while an image occupies square i, with i = row * 3 + column.
	 */
	boolean[] square = new boolean[9];
	boolean boardEmpty;
	ImageView[] ivlist = new ImageView[9];

	View.OnTouchListener boardListener  = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {

			
			// The touch is mapped to column and row 0..2. Both axes divide by the width, which
			// holds because the board is square. Touches outside the grid, and every event but
			// the finger going down, are consumed and ignored.
			if(event.getAction()!=MotionEvent.ACTION_DOWN)
				return true;
			// E.g. on a 300 px board, x 250 gives 250 / 300 * 3 = 2.5, which is column 2. Small
			// negative values truncate toward zero and so still map to 0.
			float xpos = event.getX()/((float)board.getWidth());
			xpos = xpos*3;
			float ypos = event.getY()/((float)board.getWidth());
			ypos = ypos*3;
			if((int)xpos<0 || (int)xpos>2 || (int)ypos<0 || (int)ypos>2)
				return true;
			boardClick((int)xpos, (int)ypos);
			return true;
		}
	};
	

	public void boardClick(int x, int y) {
		// E.g. column 2, row 1 gives square 5.
		int num = x+y*3;		
		// Only occupied squares score, and only until time is up. Tapping an empty one does nothing.
		if(inGame && square[num])
		{

			ivlist[num].setImageBitmap(null);		
			board.removeView(ivlist[num]);
			ivlist[num] = null;
			
			square[num] = false;
			addScore();
		}
	}	
	
	
	/**
	 * Has no effect until gameOver sets it to 4.
	 */
	int gameOverCount = 99;
	/**
	 * From 4, the first message hides the text at 3. At 2 the text is shown again, at 1 it is
	 * hidden, and at 0 it is shown for 1000 ms. At -1 the score is paid out as coins, a higher
	 * score replaces game4highscore, and the activity finishes.
	 */
	PauseHandler gameOverHandler = new PauseHandler() {
		@Override
	    public void processMessage(Message msg) {
	    	gameOverCount--;    	
            if(gameOverCount==3)
            {              
            	readyText.setVisibility(View.INVISIBLE);
            	sendEmptyMessageDelayed(0, 500);      	
            }
            if(gameOverCount==2)
            {
            	readyText.setVisibility(View.VISIBLE);
            	sendEmptyMessageDelayed(0, 500);
            }
            if(gameOverCount==1)
            {
            	readyText.setVisibility(View.INVISIBLE);
            	sendEmptyMessageDelayed(0, 500);		    	      	
            }
            else if(gameOverCount==0)
            {
            	readyText.setVisibility(View.VISIBLE);
            	sendEmptyMessageDelayed(0, 1000);
            }
            else if(gameOverCount==-1)
            {	            	
            	// Coins equal the score, e.g. 15 hits earn 15 coins.
            	ShopActivity.addCoins(WhackAHatchi.this, score, false);

        	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(WhackAHatchi.this);
        	    int hs = prefs.getInt("game4highscore", 0);
        	    if(score>hs)
        	    {
        	    	// one can edit shared preferences
            	    Editor ed = prefs.edit();   
        			ed.putInt("game4highscore", score);     			
        			ed.commit();
        	    }
            	
            	finish();
            }
    	}
	};

	private boolean inGame = false;
	private int time = 0;
	
	void addScore()
	{
		score++;
		readyText.setText(""+score);
	}	
	
	
    @Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
        // This timed event is ended in onStop.
        FlurryAgent.logEvent("Game - WhackAHatchi", true);
    }
    
    @Override
    public void onStop()
    {
       super.onStop();
       FlurryAgent.endTimedEvent("Game - WhackAHatchi");
       FlurryAgent.onEndSession(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		countdownHandler.resume();
		countdownHandler2.resume();
		eventHandler.resume();
		gameOverHandler.resume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The four handlers are paused here and resumed in onResume, following the activity's own
		// pause state.
		countdownHandler.pause();
		countdownHandler2.pause();
		eventHandler.pause();
		gameOverHandler.pause();
	}
}
