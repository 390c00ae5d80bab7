/*
 * Shows the minigame menu screen, where each of six game buttons either starts its game activity
 * or, for games 2 and 4 in the free-to-play build without a purchase, opens an upgrade dialog that
 * leads to the shop. Each button's settings control records its game number in gameNum and then
 * shows that game's settings dialog. Taps in the dialog read the static settings from the default
 * SharedPreferences, cycle one value, update the on-screen box and write every value back. Other
 * code can call loadSettings to fill the public static fields before reading them, and gameNum is
 * saved and restored so the shared dialog listeners still act on the right game after a restart.
 */
package com.garmerio.hatchi.games;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;
import com.garmerio.hatchilib.shop.ShopActivity;

/**
 * Activity for the minigame menu; it also owns the per-game settings, which live both in static
 * fields and in the default SharedPreferences.
 */
public class Games extends Activity {
    
    // Settings values
    // 1. Difficulty
    // 2. Wins
    // 3. Time
    public static int settings_game1dif;
    /**
     * Public static values that loadSettings fills from preferences and the dialog listeners
     * cycle; difficulty values stay in 1..3 and are used as difficultyString[value-1], while wins
     * cycle through 1, 3 and 5.
     */
    public static int settings_game2wins;
    public static int settings_game3dif;
    public static int settings_game4dif;
    public static int settings_game5dif;
    public static int settings_game6dif;
    public static int settings_game1wins;    
    
    /**
     * Round time values that cycle through 20, 40 and 60; games 3 and 4 are the only ones with a
     * time setting.
     */
    public static int settings_game3time;
    public static int settings_game4time;

     /**
      * Custom menu buttons found in onCreate; the click listener tells them apart by comparing
      * references.
      */
     private GameButton gameButton1, gameButton2, gameButton3, gameButton4, gameButton5, gameButton6;
     private String[] gameTitle;
	 private String[] gameDesc;
	 /**
	  * Icon order matches the indexes of gameTitle and gameDesc, so index N describes the same
	  * game in all three arrays.
	  */
	 private int[] gameIcon = { R.drawable.minigame1icon, R.drawable.minigame2icon, R.drawable.minigame3icon, R.drawable.minigame4icon, R.drawable.minigame5icon, R.drawable.minigame6icon };
     /**
      * Value and label boxes inside the settings dialogs; they are null until onCreateDialog
      * builds the matching dialog, and the listeners write to them.
      */
     private TextView box1b1, box2b1, box1b2, box2b2, box1b3, box2b3, box2b4, box2b5, box2b6, box2a4, box2a3, box2a5, box2a6, box1b4;
     /**
      * Dialog ids for showDialog only need to be distinct, which is why the not-paid dialog takes
      * 5 and the settings dialogs for games 5 and 6 take 6 and 7.
      */
     private final int DIALOG_SETTINGS1 = 1;
     private final int DIALOG_SETTINGS2 = 2;
     private final int DIALOG_SETTINGS3 = 3;
     private final int DIALOG_SETTINGS4 = 4;
     private final int DIALOG_NOT_PAID = 5;
     private final int DIALOG_SETTINGS5 = 6;
     private final int DIALOG_SETTINGS6 = 7;
     /**
      * Settings dialogs, one per game, kept so that each dialog's Done text can dismiss it.
      */
     private Dialog addDialog, addDialog2, addDialog3, addDialog4, addDialog5, addDialog6;
     private Button button;
     private Typeface mFont;
     private String[] difficultyString;
     private TextView doneText, titleText;
     /**
      * Set by settingsListenerN just before its dialog opens, and kept across a restart that
      * restores the open dialog. The shared settingsClickListener1/2 read it to decide which game's
      * values to change, so it must be set before any dialog click.
      */
     private int gameNum = 0;
     /**
      * Opens the high-score screen.
      */
     OnClickListener highscoresListener = new OnClickListener() {
         @Override
         public void onClick(View arg0) {
                startActivity(new Intent(Games.this, Highscores.class));
         	
     } };
     /**
      * Maps list positions to games for the list adapter; positions 0, 2 and 3 launch a game and
      * any other position does nothing. Position 2 is gated behind a purchase in the free-to-play
      * build.
      */
     OnItemClickListener clickListener = new OnItemClickListener() {

 	@Override
 	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
 			long arg3) {
 			switch (arg2) {
 			case 0:
 				// The request code 1 result goes to onActivityResult, which ignores it.
 				Games.this.startActivityForResult(new Intent(Games.this, HatchiSquares.class), 1);
 				break;
 			case 2:
 				if (Build.FREE_TO_PLAY(Games.this) && !MainActivity.hasPurchased(Games.this)) {
 					showDialog(DIALOG_NOT_PAID);
 				} else {
 					startActivity(new Intent(Games.this, HatchiCatchi.class));
 				}
 				break;
 			case 3:
 				startActivity(new Intent(Games.this, WhackAHatchi.class));
 				break;
 			default:
 				break;
 			};
 		
 		
 	} };
 	
 	/**
 	 * Each if is checked in turn against the tapped view, but only one can match, so one game at
 	 * most is started per tap.
 	 */
 	OnClickListener buttonListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == gameButton1)
				startActivity(new Intent(Games.this, HatchiSquares.class));
			if (v == gameButton2)
			{
				// Unpaid free-to-play users see the upgrade dialog and not the game; the same
				// check guards game 4.
				if (Build.FREE_TO_PLAY(Games.this) && !MainActivity.hasPurchased(Games.this))
					showDialog(DIALOG_NOT_PAID);
				else
					startActivity(new Intent(Games.this, Roshambo.class));
			}
			if (v == gameButton3)
				startActivity(new Intent(Games.this, HatchiCatchi.class));
			if (v == gameButton4)
			{
				if (Build.FREE_TO_PLAY(Games.this) && !MainActivity.hasPurchased(Games.this))
					showDialog(DIALOG_NOT_PAID);
				else
					startActivity(new Intent(Games.this, WhackAHatchi.class));
			}
			if (v == gameButton5)
				startActivity(new Intent(Games.this, RainingMeds.class));	
			if (v == gameButton6)
				startActivity(new Intent(Games.this, HatchiMatchi.class));		
		}
	 };
	 
	 /**
	  * gameNum has to be set before showDialog, because the dialog's shared click listeners branch
	  * on it and not on which dialog they belong to.
	  */
	 OnClickListener settingsListener1 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			gameNum = 1;
			showDialog(DIALOG_SETTINGS1);
		}
	 };
	 
	 OnClickListener settingsListener2 = new OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			gameNum = 2;
			showDialog(DIALOG_SETTINGS2);
		}
	 };
	 
	 OnClickListener settingsListener3 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			gameNum = 3;
			showDialog(DIALOG_SETTINGS3);
		}
	 };
	 
	 OnClickListener settingsListener4 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			gameNum = 4;
			showDialog(DIALOG_SETTINGS4);
		}
		 
	 };
	 
	 OnClickListener settingsListener5 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			gameNum = 5;
			showDialog(DIALOG_SETTINGS5);
		
		}
		 
	 };
	 
	 OnClickListener settingsListener6 = new OnClickListener() {

		@Override
		public void onClick(View v) {
			gameNum = 6;
			showDialog(DIALOG_SETTINGS6);
		
		}
		 
	 };
     
	 /**
	  * Cycles the first setting (wins or time) of the game in gameNum. It reloads the statics from
	  * preferences first, so that changes written elsewhere are not lost, then saves all of them.
	  * For example, wins go 3 → 5 → 7, which is above 5 so it resets to 1, then → 3. Time goes 20
	  * → 40 → 60 → 80, which is above 60 so it resets to 20.
	  */
	 OnClickListener settingsClickListener1 = new OnClickListener() {
		 
		@Override
		public void onClick(View v) {
			loadSettings(Games.this);
			switch (gameNum) {
			case 1:
				settings_game1wins += 2;
				if (settings_game1wins > 5)
					settings_game1wins = 1;
				box1b1.setText("" + settings_game1wins);
				break;
			case 2:
				settings_game2wins += 2;
				if (settings_game2wins > 5)
					settings_game2wins = 1;
				box1b2.setText("" + settings_game2wins);
				break;
			case 3:
				settings_game3time += 20;
				if (settings_game3time > 60)
					settings_game3time = 20;
				box1b3.setText("" + settings_game3time);
				break;
			case 4:
				settings_game4time += 20;
				if (settings_game4time > 60)
					settings_game4time = 20;
				box1b4.setText("" + settings_game4time);
			// Cases 5 and 6 have no first setting, so they fall here and only the save runs.
			default:
				break;
			}
			saveSettings();
			
		}
	 };
	 
		int difficulty = 1;
		
		/**
		 * Cycles the difficulty of the game in gameNum through 1, 2 and 3, for example 2 → 3 → 4,
		 * which resets to 1, and shows difficultyString[dif-1]. Game 2 has no case, because its
		 * difficulty row is hidden and it stores no difficulty.
		 */
		OnClickListener settingsClickListener2 = new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				loadSettings(Games.this);
				switch (gameNum) {
				case 1:
					settings_game1dif++;
					if (settings_game1dif > 3)
						settings_game1dif = 1;
					box2b1.setText(difficultyString[settings_game1dif-1]);
					break;
				case 3:
					settings_game3dif++;
					if (settings_game3dif > 3)
						settings_game3dif = 1;
					box2b3.setText(difficultyString[settings_game3dif-1]);
					break;
				case 4:
					settings_game4dif++;
					if (settings_game4dif > 3)
						settings_game4dif = 1;
					box2b4.setText(difficultyString[settings_game4dif-1]);
					break;
				case 5:
					settings_game5dif++;
					if (settings_game5dif > 3)
						settings_game5dif = 1;
					box2b5.setText(difficultyString[settings_game5dif-1]);
					break;
				case 6:
					settings_game6dif++;
					if (settings_game6dif > 3)
						settings_game6dif = 1;
					box2b6.setText(difficultyString[settings_game6dif-1]);
					break;
				default:
					break;
				}
				saveSettings();
				
			}
		};
     
		/**
		 * Positive button of the not-paid dialog; it opens the shop with the BUY_GAME extra set to
		 * true.
		 */
		DialogInterface.OnClickListener upgradeListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Games.this, ShopActivity.class);
				intent.putExtra("BUY_GAME", true);
				startActivity(intent);
			}
		};
     
    /**
     * gameNum is restored before any dialog can be restored and clicked, so the shared listeners
     * still know which game's settings to change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            gameNum = savedInstanceState.getInt("gameNum");
        setContentView(R.layout.games);
        
        mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
        init();
        
        
        // Let's get the volume controls for the whole screen
                setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
                // The title and description arrays need at least six entries for the six buttons,
                // and difficultyString needs three, for indexes 0 to 2.
                difficultyString = getResources().getStringArray(R.array.difficultyString);
                gameTitle = getResources().getStringArray(R.array.gameTitle);
				gameDesc = getResources().getStringArray(R.array.gameDesc);
                
                gameButton1 = (GameButton) findViewById(R.id.button1);
                gameButton2 = (GameButton) findViewById(R.id.button2);
                gameButton3 = (GameButton) findViewById(R.id.button3);
                gameButton4 = (GameButton) findViewById(R.id.button4);
                gameButton5 = (GameButton) findViewById(R.id.button5);
                gameButton6 = (GameButton) findViewById(R.id.button6);
                
                // All six buttons share one listener, which branches on the view reference.
                gameButton1.setOnClickListener(buttonListener);
                gameButton2.setOnClickListener(buttonListener);
                gameButton3.setOnClickListener(buttonListener);
                gameButton4.setOnClickListener(buttonListener);
                gameButton5.setOnClickListener(buttonListener);
                gameButton6.setOnClickListener(buttonListener);
                
                // Each button gets its own settings listener, and that listener is what ties the
                // button to a gameNum value.
                gameButton1.settingsClickListener(settingsListener1);
                gameButton2.settingsClickListener(settingsListener2);
                gameButton3.settingsClickListener(settingsListener3);
                gameButton4.settingsClickListener(settingsListener4);
                gameButton5.settingsClickListener(settingsListener5);
                gameButton6.settingsClickListener(settingsListener6);
                
                gameButton1.setTitle(gameTitle[0]);
                gameButton1.setDescription(gameDesc[0]);
                gameButton2.setTitle(gameTitle[1]);
                gameButton2.setDescription(gameDesc[1]);
                gameButton3.setTitle(gameTitle[2]);
                gameButton3.setDescription(gameDesc[2]);
                gameButton4.setTitle(gameTitle[3]);
                gameButton4.setDescription(gameDesc[3]);
                gameButton5.setTitle(gameTitle[4]);
                gameButton5.setDescription(gameDesc[4]);
                gameButton6.setTitle(gameTitle[5]);
                gameButton6.setDescription(gameDesc[5]);
                
                gameButton1.setIcon(gameIcon[0]);
                gameButton2.setIcon(gameIcon[1]);
                gameButton3.setIcon(gameIcon[2]);
                gameButton4.setIcon(gameIcon[3]);
                gameButton5.setIcon(gameIcon[4]);
                gameButton6.setIcon(gameIcon[5]);
                		
    }
    
    /**
     * Static so that any Context can refresh the shared fields. Missing keys give default values
     * of 3 wins, 20 seconds and difficulty 2, and game 2 has no difficulty key.
     */
    static void loadSettings(Context context) {
    	
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        settings_game1wins = prefs.getInt("game1wins", 3);
        settings_game2wins = prefs.getInt("game2wins", 3);
        settings_game3time = prefs.getInt("game3time", 20);
        settings_game4time = prefs.getInt("game4time", 20);
        settings_game1dif = prefs.getInt("game1dif", 2);
        settings_game3dif = prefs.getInt("game3dif", 2);
        settings_game4dif = prefs.getInt("game4dif", 2);
        settings_game5dif = prefs.getInt("game5dif", 2);
        settings_game6dif = prefs.getInt("game6dif", 2);
    }
    
    /**
     * Writes all nine keys on every change, using the same key names as loadSettings; commit
     * writes them synchronously before returning.
     */
    private void saveSettings() {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Games.this);
    	SharedPreferences.Editor e = prefs.edit();
        e.putInt("game1wins", settings_game1wins);
        e.putInt("game2wins", settings_game2wins);
        e.putInt("game3time", settings_game3time);
        e.putInt("game4time", settings_game4time);
        e.putInt("game1dif", settings_game1dif);
        e.putInt("game3dif", settings_game3dif);
        e.putInt("game4dif", settings_game4dif);
        e.putInt("game5dif", settings_game5dif);
        e.putInt("game6dif", settings_game6dif);
        e.commit();
    }
    
    /**
     * Sets up the Done text, the title and the high-score button in the custom font. Done's size
     * is the screen width divided by 23, in sp; for example, a 480-pixel-wide screen gives 20 sp.
     */
    private void init() {
	    	mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
			doneText = (TextView) findViewById(R.id.done);
			Display display = getWindowManager().getDefaultDisplay(); 
			int width = display.getWidth();
			doneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width/23);
			doneText.setTypeface(mFont);
			doneText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Done closes the menu and returns to the previous screen.
						finish();
					}
			});
		titleText = (TextView) findViewById(R.id.minigames_title);
		titleText.setTypeface(mFont);
		button = (Button) findViewById(R.id.highscores_button);
		button.setTypeface(mFont);
		button.setOnClickListener(highscoresListener);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// getTextSize returns pixels, but setTextSize(float) reads its value as sp, so the size
		// grows here. At medium density 20 sp is 20 px, and 20 × 2.52 gives 50.4 sp. At low
		// density 20 sp is 15 px, and 15 × 2.94 gives 44.1 sp.
		if ( dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
			doneText.setTextSize(doneText.getTextSize()*2.94f);
		}
		if ( dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				doneText.setTextSize(doneText.getTextSize()*2.52f);
		}
		
    }
	   
    @Override
    public void onStart() {
        super.onStart();
        // Starts the analytics session with the build's key; onStop ends it, so the two calls stay
        // paired with the visible lifetime.
        FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
    }

    @Override
	public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    @Override
	protected void onResume() {
		super.onResume();	
	}

    /**
     * Keeps the game whose settings dialog was last opened, so it survives a restart.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("gameNum", gameNum);
    }

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * Converts dp to pixels as dp × densityDpi / 160, truncated. For example, 285 dp at 240 dpi
	 * gives 427.5, which becomes 427 px.
	 */
	public static int DPP (float dp, Context context){

	    // Convert the dps to pixels, based on density scale
	    return (int) (dp * ( (float) context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}
	
	
	/**
	 * showDialog calls this only the first time it is given an id; later calls reuse the same
	 * Dialog, so the boxes show the values read here. After that, only the click listeners change
	 * what those boxes show. Each case loads the settings, inflates the shared game_settings
	 * layout into a new LinearLayout, hides or relabels rows for that game and sizes the dialog to
	 * 285 by 300 dp.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog addDialog = null;
		LayoutInflater li;
		String infService;
		LinearLayout ll;
		
		PreferenceManager.getDefaultSharedPreferences(this);
		switch (id) {
			case DIALOG_SETTINGS1:
				// The statics must be fresh before the boxes are filled from them.
				loadSettings(this);
				infService = Context.LAYOUT_INFLATER_SERVICE;
	        	li = (LayoutInflater)getSystemService(infService);
	            ll = new LinearLayout(this);
	        	li.inflate(R.layout.game_settings, ll, true);
	        	TextView title = (TextView) ll.findViewById(R.id.game);
	        	title.setText(gameTitle[0]);
	        	TextView settings = (TextView) ll.findViewById(R.id.settings);
	        	settings.setTypeface(mFont);
	        	TextView box1a = (TextView) ll.findViewById(R.id.box1a);	        	
	        	box1a.setText(getString(R.string.Wins));
	        	TextView doneText = (TextView) ll.findViewById(R.id.done);
	        	doneText.setTypeface(mFont);
	        	doneText.setOnClickListener(new OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
						// This uses the field and not the local variable of the same name declared
						// in this method.
						Games.this.addDialog.dismiss();
					}
	        	});
	        	// The value boxes are stored in fields so that the shared click listeners can
	        	// update the open dialog's text.
	        	box1b1 = (TextView) ll.findViewById(R.id.box1b);
	        	box1b1.setText(""+settings_game1wins);
	        	TextView box2a = (TextView) ll.findViewById(R.id.box2a);
	        	box2a.setText(getString(R.string.Difficulty));
	        	box2b1 = (TextView) ll.findViewById(R.id.box2b);
	        	box2b1.setText(difficultyString[settings_game1dif-1]);
	        	
	        	box1a.setTypeface(mFont);
	        	box1b1.setTypeface(mFont);
	        	box2a.setTypeface(mFont);
	        	box2b1.setTypeface(mFont);
	        	title.setTypeface(mFont);
	        	// The listeners are on the label views (box1a and box2a), so a tap on the label
	        	// cycles the value shown next to it.
	        	box1a.setOnClickListener(settingsClickListener1);
	        	box2a.setOnClickListener(settingsClickListener2);
	        	
	        	box2b1.setText(difficultyString[settings_game1dif-1]);
	            this.addDialog = new Dialog(this);
	            this.addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            // The dialog is 285 by 300 dp, converted to pixels for this device.
	            android.widget.LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(DPP(285, this), DPP(300, this));
	            this.addDialog.setContentView(ll,lay);
	            addDialog = this.addDialog;
	            break;
			// Game 2 has only a wins setting, so the difficulty label and value are hidden.
			case DIALOG_SETTINGS2:
				loadSettings(this);
				infService = Context.LAYOUT_INFLATER_SERVICE;
	        	li = (LayoutInflater)getSystemService(infService);
	            ll = new LinearLayout(this);
	        	li.inflate(R.layout.game_settings, ll, true);
	        	TextView title2 = (TextView) ll.findViewById(R.id.game);
	        	title2.setText(gameTitle[1]);
	        	TextView settings2 = (TextView) ll.findViewById(R.id.settings);
	        	settings2.setTypeface(mFont);
	        	TextView box1a2 = (TextView) ll.findViewById(R.id.box1a);	        	
	        	box1a2.setText(getString(R.string.Wins));
	        	TextView doneText2 = (TextView) ll.findViewById(R.id.done);
	        	doneText2.setTypeface(mFont);
	        	doneText2.setOnClickListener(new OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
						addDialog2.dismiss();
					}
	        	});
	        	box1b2 = (TextView) ll.findViewById(R.id.box1b);
	        	box1b2.setText(""+settings_game2wins);
	        	TextView box2a2 = (TextView) ll.findViewById(R.id.box2a);
	        	box2a2.setVisibility(View.GONE);
	        	box2b2 = (TextView) ll.findViewById(R.id.box2b);
	        	box2b2.setVisibility(View.GONE);
	        	
	        	box1a2.setTypeface(mFont);
	        	box1b2.setTypeface(mFont);
	        	title2.setTypeface(mFont);
	        	box1a2.setOnClickListener(settingsClickListener1);
	        	box2a2.setOnClickListener(settingsClickListener2);
	        	addDialog2 = new Dialog(this);
	        	addDialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        	android.widget.LinearLayout.LayoutParams lay2 = new LinearLayout.LayoutParams(DPP(285, this), DPP(300, this));
	        	
	        	addDialog2.setContentView(ll,lay2);
	        	addDialog = addDialog2;
	        	break;
			// Game 3 has a time setting in the first row and a difficulty setting in the second.
			case DIALOG_SETTINGS3:
				loadSettings(this);
				infService = Context.LAYOUT_INFLATER_SERVICE;
	        	li = (LayoutInflater)getSystemService(infService);
	            ll = new LinearLayout(this);
	        	li.inflate(R.layout.game_settings, ll, true);
	        	TextView title3 = (TextView) ll.findViewById(R.id.game);
	        	title3.setText(gameTitle[2]);
	        	TextView settings3 = (TextView) ll.findViewById(R.id.settings);
	        	settings3.setTypeface(mFont);
	        	TextView box1a3 = (TextView) ll.findViewById(R.id.box1a);	        	
	        	box1a3.setText(getString(R.string.Time));
	        	TextView doneText3 = (TextView) ll.findViewById(R.id.done);
	        	doneText3.setTypeface(mFont);
	        	doneText3.setOnClickListener(new OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
						addDialog3.dismiss();
					}
	        	});
	        	box1b3 = (TextView) ll.findViewById(R.id.box1b);
	        	box1b3.setText(""+settings_game3time);
	        	box2a3 = (TextView) ll.findViewById(R.id.box2a);
	        	// The second row is made visible here for games 3 to 6.
	        	box2a3.setVisibility(View.VISIBLE);
	        	box2b3 = (TextView) ll.findViewById(R.id.box2b);
	        	box2b3.setText(difficultyString[settings_game1dif-1]);
	        	box2b3.setVisibility(View.VISIBLE);
	        	box2b3.setTypeface(mFont);
	        	
	        	box1a3.setTypeface(mFont);
	        	box1b3.setTypeface(mFont);
	        	box2a3.setTypeface(mFont);
	        	box2a3.setText(getString(R.string.Difficulty));
				
				title3.setTypeface(mFont);
				box1a3.setOnClickListener(settingsClickListener1);
				box2a3.setOnClickListener(settingsClickListener2);
	        	
	        	box2b3.setText(difficultyString[settings_game3dif-1]);
	            addDialog3 = new Dialog(this);
	            addDialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            android.widget.LinearLayout.LayoutParams lay3 = new LinearLayout.LayoutParams(DPP(285, this), DPP(300, this));
	            addDialog3.setContentView(ll,lay3);
	            addDialog = addDialog3;
	            break;
			// Game 4 uses the same time and difficulty rows as game 3.
			case DIALOG_SETTINGS4:
				loadSettings(this);
				infService = Context.LAYOUT_INFLATER_SERVICE;
	        	li = (LayoutInflater)getSystemService(infService);
	            ll = new LinearLayout(this);
	        	li.inflate(R.layout.game_settings, ll, true);
	        	TextView title4 = (TextView) ll.findViewById(R.id.game);
	        	title4.setText(gameTitle[3]);
	        	TextView settings4 = (TextView) ll.findViewById(R.id.settings);
	        	settings4.setTypeface(mFont);
	        	TextView box1a4 = (TextView) ll.findViewById(R.id.box1a);	        	
	        	box1a4.setText(getString(R.string.Time));
	        	TextView doneText4 = (TextView) ll.findViewById(R.id.done);
	        	doneText4.setTypeface(mFont);
	        	doneText4.setOnClickListener(new OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
						addDialog4.dismiss();
					}
	        	});
	        	box1b4 = (TextView) ll.findViewById(R.id.box1b);
	        	box2a4 = (TextView) ll.findViewById(R.id.box2a);
	        	box2a4.setVisibility(View.VISIBLE);
	        	box2b4 = (TextView) ll.findViewById(R.id.box2b);
	        	box2b4.setText(difficultyString[settings_game4dif-1]);
	        	box2b4.setVisibility(View.VISIBLE);
	        	box1a4.setTypeface(mFont);
	        	box1b4.setTypeface(mFont);
	        	box2a4.setText(getString(R.string.Difficulty));
				
				title4.setTypeface(mFont);
				box1a4.setOnClickListener(settingsClickListener1);
				box2a4.setOnClickListener(settingsClickListener2);
	        	
	        	
	        	// The time value is shown from the freshly loaded static value.
	        	box1b4.setText(""+settings_game4time);
	        	
	        	box2b4.setText(difficultyString[settings_game4dif-1]);
	            addDialog4 = new Dialog(this);
	            addDialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            android.widget.LinearLayout.LayoutParams lay4 = new LinearLayout.LayoutParams(DPP(285, this), DPP(300, this));
	            addDialog4.setContentView(ll,lay4);
	            addDialog = addDialog4;
	            break;
			case DIALOG_NOT_PAID:
				
				// "Not now" has no listener and only closes the dialog. "Upgrade" goes to the
				// shop.
				// Kept only in the local: the field holds game 1's settings dialog, which its Done closes.
				addDialog = new AlertDialog.Builder(this).setNegativeButton(getResources().getString(R.string.Not_now), null)
				.setPositiveButton(getResources().getString(R.string.Upgrade), upgradeListener)
					.setTitle(getResources().getString(R.string.Sorry)).setMessage(getResources().getString(R.string.buy_upgrade)).create();
				break;
			// Game 5 has only a difficulty setting, so both views of the first row are hidden and
			// only the difficulty listener is attached.
			case DIALOG_SETTINGS5:
				loadSettings(this);
				infService = Context.LAYOUT_INFLATER_SERVICE;
	        	li = (LayoutInflater)getSystemService(infService);
	            ll = new LinearLayout(this);
	        	li.inflate(R.layout.game_settings, ll, true);
	        	TextView title5 = (TextView) ll.findViewById(R.id.game);
	        	title5.setText(gameTitle[4]);
	        	TextView settings5 = (TextView) ll.findViewById(R.id.settings);
	        	settings5.setTypeface(mFont);
	        	TextView box1a5 = (TextView) ll.findViewById(R.id.box1a);	     
	        	box1a5.setVisibility(View.GONE);
	        	TextView doneText5 = (TextView) ll.findViewById(R.id.done);
	        	doneText5.setTypeface(mFont);
	        	doneText5.setOnClickListener(new OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
						addDialog5.dismiss();
					}
	        	});
	        	ll.findViewById(R.id.box1b).setVisibility(View.GONE);
	        	
	        	box2a5 = (TextView) ll.findViewById(R.id.box2a);
	        	box2a5.setVisibility(View.VISIBLE);
	        	box2b5 = (TextView) ll.findViewById(R.id.box2b);
	        	box2b5.setText(difficultyString[settings_game5dif-1]);
	        	box2b5.setVisibility(View.VISIBLE);
	        	box2a5.setText(getString(R.string.Difficulty));
	        	
				
				title5.setTypeface(mFont);
				box2a5.setOnClickListener(settingsClickListener2);
	        	
	        	
	        	box2b5.setText(difficultyString[settings_game5dif-1]);
	        	
	        	addDialog5 = new Dialog(this);
	        	addDialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            android.widget.LinearLayout.LayoutParams lay5 = new LinearLayout.LayoutParams(DPP(285, this), DPP(300, this));
	        	addDialog5.setContentView(ll,lay5);
	        	addDialog = addDialog5;
	        	break;
	        // Game 6 is built like game 5, with only a difficulty row.
	        case DIALOG_SETTINGS6:
				loadSettings(this);
				infService = Context.LAYOUT_INFLATER_SERVICE;
	        	li = (LayoutInflater)getSystemService(infService);
	            ll = new LinearLayout(this);
	        	li.inflate(R.layout.game_settings, ll, true);
	        	TextView title6 = (TextView) ll.findViewById(R.id.game);
	        	title6.setText(gameTitle[5]);
	        	TextView settings6 = (TextView) ll.findViewById(R.id.settings);
	        	settings6.setTypeface(mFont);
	        	TextView box1a6 = (TextView) ll.findViewById(R.id.box1a);	     
	        	box1a6.setVisibility(View.GONE);
	        	TextView doneText6 = (TextView) ll.findViewById(R.id.done);
	        	doneText6.setTypeface(mFont);
	        	doneText6.setOnClickListener(new OnClickListener() {
	        		@Override
	        		public void onClick(View v) {
						addDialog6.dismiss();
					}
	        	});
	        	ll.findViewById(R.id.box1b).setVisibility(View.GONE);
	        	
	        	box2a6 = (TextView) ll.findViewById(R.id.box2a);
	        	box2a6.setVisibility(View.VISIBLE);
	        	box2b6 = (TextView) ll.findViewById(R.id.box2b);
	        	box2b6.setText(difficultyString[settings_game6dif-1]);
	        	box2b6.setVisibility(View.VISIBLE);
	        	box2a6.setText(getString(R.string.Difficulty));
	        	
				
				title6.setTypeface(mFont);
				box2a6.setOnClickListener(settingsClickListener2);
	        	
	        	
	        	box2b6.setText(difficultyString[settings_game6dif-1]);
	        	
	        	addDialog6 = new Dialog(this);
	        	addDialog6.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            android.widget.LinearLayout.LayoutParams lay6 = new LinearLayout.LayoutParams(DPP(285, this), DPP(300, this));
	        	addDialog6.setContentView(ll,lay6);
	        	addDialog = addDialog6;
	        	break;
		}
		// Any id not handled above returns null.
		return addDialog;
	}
	
	/**
	 * List adapter with four rows; each row's position indexes gameTitle, gameDesc and gameIcon.
	 */
	private class GamesListAdapter extends BaseAdapter {
		
		public GamesListAdapter(Context context) {
		}
		
		@Override
		public int getCount() {
			// The count is fixed at 4, so only the first four games can appear as rows.
			return 4;
		}
		
		@Override
		public Object getItem(int position) {
			return position;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v;
			// A new row is inflated only when there is no recycled view; a recycled row is filled
			// again with the data for its new position.
			if (convertView == null)
				v = getLayoutInflater().inflate(R.layout.games_element, null);
			else
				v = convertView;
			
			TextView title = (TextView) v.findViewById(R.id.game_title);
			title.setTypeface(mFont);
			title.setText(gameTitle[position]);
			
			TextView desc = (TextView) v.findViewById(R.id.game_desc);
			desc.setText(gameDesc[position]);
			desc.setTypeface(mFont);
			
			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			iv.setImageResource(gameIcon[position]);
			
			return v;
		}
	}
}
