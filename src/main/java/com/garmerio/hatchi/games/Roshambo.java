/*
 * Runs a rock-paper-scissors match against random computer picks. The rock, paper and scissors
 * buttons only record and show the player's pick. The play button settles a round, updates the
 * score through addScore, and then does one of two things. It schedules waitHandler to reset the
 * round after 1.6 s, or, once either side reaches Games.settings_game2wins, it starts
 * gameOverHandler's blinking sequence. The game-over path raises the current hatchi's mSmarts. At
 * the end of that path the code grants coins for a player win, counts the result in default shared
 * preferences, and finishes the activity.
 */
package com.garmerio.hatchi.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.Hatchis;
import com.garmerio.hatchilib.R;
import com.garmerio.hatchilib.shop.ShopActivity;

public class Roshambo extends Activity {
	
	private static final int DIALOG_SELECT_HATCHI = 1;
	
	private ImageView choice1, choice2;
	private TextView titleText, instructionText, scoreText, winText;
	private Button playButton, rockButton, paperButton, scissorsButton;
	
	private Typeface mFont;
	
	/**
	 * Zero means no pick yet for this round; the play button refuses to start while it is zero,
	 * and waitHandler sets it back to zero.
	 */
	private int playerChoice, computerChoice;//1-rock 2-paper 3-scissors
	/**
	 * Index 0 holds the player's wins and index 1 the computer's.
	 */
	private int score[] = new int[2];
	/**
	 * Set to 5 at game over; gameOverHandler decrements it before acting, so its first step sees
	 * 4.
	 */
	int gameOverCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.roshambo);
		// Settings must be loaded before settings_game2wins is read for the instruction text
		// below.
		Games.loadSettings(this);
		init();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		TextView instructionText = (TextView) findViewById(R.id.instructiontext);
		instructionText.setText(String.format(getString(R.string.first_to), Games.settings_game2wins));
	}
	
	private void init()
	{
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf"); 
		playerChoice = 0;
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();  // deprecated
		
		choice1 = (ImageView) findViewById(R.id.choice1);
		choice2 = (ImageView) findViewById(R.id.choice2);
		titleText = (TextView) findViewById(R.id.title);		
		
		titleText.setTypeface(mFont);
    	titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

		instructionText = (TextView) findViewById(R.id.instructiontext);
		instructionText.setTypeface(mFont);
    	instructionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		
		scoreText = (TextView) findViewById(R.id.scoretext);
		scoreText.setTypeface(mFont);
    	scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

		winText = (TextView) findViewById(R.id.winText);
		winText.setTypeface(mFont);
		winText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
		winText.setText("");
				
		playButton = (Button) findViewById(R.id.playButton);
		playButton.setTypeface(mFont);
		playButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		playButton.setOnClickListener(playButtonListener);
		
		rockButton = (Button) findViewById(R.id.rockButton);
		paperButton = (Button) findViewById(R.id.paperButton);
		scissorsButton = (Button) findViewById(R.id.scissorsButton);
		rockButton.setOnClickListener(buttonListener);
		paperButton.setOnClickListener(buttonListener);
		scissorsButton.setOnClickListener(buttonListener);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		score[0] = 0;
		score[1] = 0;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		switch(id) {
		case DIALOG_SELECT_HATCHI:
			AlertDialog.Builder builder = new AlertDialog.Builder(this); 
			dialog = builder.setPositiveButton("OK", null)
				.setMessage((getString(R.string.Please_select)))
				.create();
			break;
		default:
			break;
		}
		return dialog;
	}
	
	/**
	 * Shared by the three choice buttons and told apart by view identity. A later tap replaces the
	 * earlier pick before play is pressed.
	 */
	OnClickListener buttonListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if(v==rockButton)
			{
				choice1.setImageResource(R.drawable.rock_button);
				playerChoice = 1;
			}
			if(v==paperButton)
			{
				choice1.setImageResource(R.drawable.paper_button);
				playerChoice = 2;
			}
			if(v==scissorsButton)
			{
				choice1.setImageResource(R.drawable.scissors_button);
				playerChoice = 3;
			}			
		}
	};	
	
	OnClickListener playButtonListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// With no pick the round does not start; the player is prompted instead.
			if(playerChoice==0)
			{
				showDialog(DIALOG_SELECT_HATCHI);
				return;
			}
			playButton.setVisibility(View.GONE);
			
			// Detaching and disabling the choice buttons stops the pick changing while the result
			// is shown; waitHandler reattaches and re-enables them.
			rockButton.setOnClickListener(null);
			paperButton.setOnClickListener(null);
			scissorsButton.setOnClickListener(null);
			rockButton.setEnabled(false);
			paperButton.setEnabled(false);
			scissorsButton.setEnabled(false);	
	    	
	    	// Math.random() is in [0,1), so the product is in [0,3) and truncation after adding 1
	    	// gives 1, 2 or 3 with equal odds, e.g. 0.7 gives 2.1 + 1 = 3.1, which becomes 3
	    	// (scissors).
	    	computerChoice = (int) ((Math.random()*3) + 1);
	    	if(computerChoice==1)
	    	{
				choice2.setImageResource(R.drawable.rock);
	    	}
	    	if(computerChoice==2)
	    	{
				choice2.setImageResource(R.drawable.paper);
	    	}
	    	if(computerChoice==3)
	    	{
				choice2.setImageResource(R.drawable.scissors);
	    	}
	    	
	    	// Equal picks draw. The player wins with paper (2) over rock (1), scissors (3) over
	    	// paper (2), or rock (1) over scissors (3). Every other pairing is a loss.
	    	if(playerChoice==computerChoice) {
	    		winText.setText(getString(R.string.Draw));//Draw
	    	}
	    	else if( (playerChoice==2&&computerChoice==1)
	    			|| (playerChoice==3&&computerChoice==2)
	    			|| (playerChoice==1&&computerChoice==3) ) {
	    		winText.setText(getString(R.string.You_win));//You WIN!
	    		addScore(1,0);
	    	}
	    	else {
	    		winText.setText(getString(R.string.You_lose));//You LOSE
	    		addScore(0,1);
	    	}
	    	
			// Checked after addScore so this round counts; with a target of 3, a score of 3 - 1
			// ends the match. On this path waitHandler is never scheduled, so the choice buttons
			// stay disabled.
			if(score[0]>=Games.settings_game2wins || score[1]>=Games.settings_game2wins)
			{		
				//GAME OVER		
				  gameOverCount = 5;
	    		  gameOverHandler.sendEmptyMessageDelayed(0, 1600);	    		  
	    		  Hatchis hatchis = new Hatchis(Roshambo.this);
	    		  // Smarts rise by 20 and are capped at 100, e.g. 90 becomes 110 and then 100. The
	    		  // change is saved at once, before the blinking ends.
	    		  int smart = hatchis.getCurrentHatchi().mSmarts;
	    		  smart = smart+20;
	    		  if(smart>100)	smart = 100;
	    		  hatchis.getCurrentHatchi().mSmarts = smart;
	    		  hatchis.saveHatchis();
	    		}
			else
			{	    	
				waitHandler.sendEmptyMessageDelayed(0, 1600);	  
			}	
		}	
	};	
	
	
	/**
	 * Each message decrements gameOverCount and then acts on the new value. At 4 it shows the
	 * match result, and 3 and 1 hide the text. At 2 and 0 the text is shown again, so it blinks at
	 * 500 ms steps. At 0 the code waits a further 1000 ms, and at -1 it rewards the player and
	 * finishes.
	 */
	Handler gameOverHandler = new Handler() {
		@Override
	    public void handleMessage(Message msg) {
	    	gameOverCount--;    	
	    	if(gameOverCount==4)
            {              
            	//Flash player wins
            	if(score[0] > score[1])
            	{
            		winText.setText(getString(R.string.You_win_match));
            	}
            	else
            	{
            		winText.setText(getString(R.string.You_lose_match));
            	}
            	sendEmptyMessageDelayed(0, 500);      	
            }
            if(gameOverCount==3)
            {
            	winText.setVisibility(View.INVISIBLE);
            	sendEmptyMessageDelayed(0, 500);		    	      	
            }
            else if(gameOverCount==2)
            {
            	winText.setVisibility(View.VISIBLE);
            	sendEmptyMessageDelayed(0, 500);
            }
            if(gameOverCount==1)
            {
            	winText.setVisibility(View.INVISIBLE);
            	sendEmptyMessageDelayed(0, 500);		    	      	
            }
            else if(gameOverCount==0)
            {
            	winText.setVisibility(View.VISIBLE);
            	sendEmptyMessageDelayed(0, 1000);
            }
            else if(gameOverCount==-1)
            {	            	
            	//if player wins, add coins
            	if(score[0] > score[1])
            	{
            		ShopActivity.addCoins(Roshambo.this, 20, false);
            	}
            	
        	    // The game2win and game2lose counters start at 0 when absent and go up by one.
        	    // commit writes them before finish closes the activity.
        	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Roshambo.this);
        	    Editor ed = prefs.edit();
            	if(score[0] > score[1])
            	{
            		int prevScore = prefs.getInt("game2win", 0);        		
            		ed.putInt("game2win", prevScore+1);
            	}
            	else
            	{
            		int prevScore = prefs.getInt("game2lose", 0);
            		ed.putInt("game2lose", prevScore+1);
            	}
            	ed.commit();
            	
            	finish();
            }
    	}
	};
	
	/**
	 * Restores the round state: no pick, choice buttons listening and enabled, empty result text
	 * and unknown images for both sides.
	 */
	private Handler waitHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			playButton.setVisibility(View.VISIBLE);
			playerChoice = 0;
			rockButton.setOnClickListener(buttonListener);
			paperButton.setOnClickListener(buttonListener);
			scissorsButton.setOnClickListener(buttonListener);
			rockButton.setEnabled(true);
			paperButton.setEnabled(true);
			scissorsButton.setEnabled(true);	
			winText.setText("");
			choice1.setImageResource(R.drawable.foodunknown);
			choice2.setImageResource(R.drawable.foodunknown);
			if(score[0]==3)
			{	
			}
			else if(score[1]==3)
			{	
			}
		}
	};
	
	/**
	 * Adds each side's points and shows them as player - computer, e.g. a player win at 1 - 1
	 * displays 2 - 1.
	 */
	void addScore(int playerPoints, int computerPoints)
	{
		score[0] += playerPoints;
		score[1] += computerPoints;
		scoreText.setText(score[0] + " - " + score[1]);
	}
	
    @Override
    public void onStart()
    {
        super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
    }
    
    @Override
    public void onStop()
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    }
}
