/*
 * Runs a timed memory game where food pairs and one to three skulls are shuffled face down on a
 * 3x3, 4x4 or 5x5 grid chosen by difficulty, and the player flips two cards a turn. onCreate sizes
 * the grid, init shuffles the cards and wires the views, and countdownHandler counts down before
 * startGame draws the board through fillBoardHandler. Taps go through boardListener to boardClick,
 * which uses mode to accept or refuse input and schedules revertHandler to redraw after each turn.
 * Matching every pair or turning up two skulls calls gameOver, whose handler blinks the result,
 * pays coins, stores the high score and closes the activity.
 */
package com.garmerio.hatchi.games;

import android.app.Activity;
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

public class HatchiMatchi extends Activity {
  
  /**
   * Values for mode: 0 ignores taps (before the countdown ends and after game over),
   * MODE_WAITPRESS accepts a flip, and MODE_PENDING refuses taps with a cancel sound while a
   * turn's result is showing.
   */
  private static final int MODE_WAITPRESS = 1;
  private static final int MODE_PENDING = 2;
  private static final int COUNTDOWN_SPEED = 1000;
  private int messageCount = -1;
  
  private TextView titleText, gameOverText, lowText;
  private TextView introText;
  private TextView readyText;
  private TextView scoreText;
  private ImageView hatchi;
  private ImageView introSkull; 
  private Button leftArrow, rightArrow;
  private LinearLayout leftArrowClick, rightArrowClick;
  private int hatchiXpos = 0;
  /**
   * Picture resource per cell, indexed column + dimension*row and sized for the 5x5 grid; init
   * treats 0 as a cell not yet filled.
   */
  private int[] hidden = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
  private int mode = 0;
  /**
   * Cell indices of the first and second card flipped this turn, filled in order by num_presses.
   */
  private int[] selection = new int[2];
  /**
   * Set to 1 for each matched cell; such cells are drawn face up and ignore taps.
   */
  private int[] discovered = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
  private int score;
  private int numMatches;
  private Typeface mFont;
  private int dimension;
  private int maxSkulls = 2;
  
  PauseHandler countdownHandler = new PauseHandler() {
    public void processMessage(Message msg) {
      // With messageCount at 3, the first three messages show 3, 2 and 1 a second apart, the
      // fourth shows GO and starts the game, and the fifth takes the last branch and schedules
      // nothing, ending the chain.
      if (messageCount >= 1) {
        readyText.setText(""+messageCount);
        MainActivity.playSoundfromService(HatchiMatchi.this, R.raw.leftright);
        this.sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
      } else if (messageCount == 0) {
        MainActivity.playSoundfromService(HatchiMatchi.this, R.raw.attention);
        readyText.setText(getString(R.string.GO));
        startGame();
        this.sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
      }
      else {
        readyText.setText(""+score);
      }
      messageCount--;
    }
  };
  
  PauseHandler revertHandler = new PauseHandler() {
    public void processMessage(Message msg) {
      // Redrawing from hidden and discovered turns back any unmatched card of the finished turn,
      // then reopens input for a new turn.
      fillBoard();
      mode = MODE_WAITPRESS;
      num_presses = 0;
    }
  };
  
  
  boolean square[] = new boolean[25];
  ImageView ivlist[] = new ImageView[25];
  
  
  PauseHandler fillBoardHandler = new PauseHandler() {
    public void processMessage(Message msg) {
      // msg.what carries the cell index, so each message draws one cell and queues the next 15 ms
      // later; only the last cell reopens input.
      int i = msg.what;
      if (discovered[i] == 0)
        showSquare(i, R.drawable.foodunknown);
      else
        showSquare(i, hidden[i]);
      if (i < dimension*dimension-1)
        this.sendEmptyMessageDelayed(i+1, 15);
      else {
        mode = MODE_WAITPRESS;
      }
    }
  };
  
  int gameOverCount = 99;
  PauseHandler gameOverHandler = new PauseHandler() {
    public void processMessage(Message msg) {
      // gameOver sets the count to 4, so messages bring it to 3, 2, 1, 0 and -1: the label blinks
      // off and on twice at half-second steps, holds a second, then the payout runs once.
      gameOverCount--;
      if (gameOverCount == 3) {
        gameOverText.setVisibility(View.INVISIBLE);
        this.sendEmptyMessageDelayed(0, 500);
      } else if (gameOverCount == 2) {
        gameOverText.setVisibility(View.VISIBLE);
        this.sendEmptyMessageDelayed(0, 500);
      }
      if (gameOverCount == 1) {
        gameOverText.setVisibility(View.INVISIBLE);
        this.sendEmptyMessageDelayed(0, 500);
      } else if (gameOverCount == 0) {
        gameOverText.setVisibility(View.VISIBLE);
        this.sendEmptyMessageDelayed(0, 1000);
      } else if (gameOverCount == -1) {
        ShopActivity.addCoins(HatchiMatchi.this, score, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HatchiMatchi.this);
        // The high score is overwritten only when this score beats it.
        int hs = prefs.getInt("game6highscore", 0);
        if (score > hs) {
          SharedPreferences.Editor ed = prefs.edit();
          ed.putInt("game6highscore", score);
          ed.commit();
        }
        finish();
      }

    }
  };
  
  
  private int time = 0;
  private boolean inGame = false;
  private RelativeLayout board;
  /**
   * Fifteen foods followed by the skull, which must stay last so the random food pick in init
   * leaves it out.
   */
  private int[] foods = new int[]{
    R.drawable.sushi1,
    R.drawable.salmon1,
    R.drawable.bread1,
    R.drawable.grapes1,
    R.drawable.meat1,
    R.drawable.strawberry1,
    R.drawable.pizza1,
    R.drawable.banana1,
    R.drawable.chocolate1,
    R.drawable.cherries1,
    R.drawable.cake1,
    R.drawable.burger1,
    R.drawable.icecream1,
    R.drawable.carrot1,
    R.drawable.melon1,
    R.drawable.skull
 };
  
  private int chosenFoods[] = new int[13];
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.hatchimatchi);
    
    Games.loadSettings(this);
    // Difficulty 1 gives a 3x3 grid, 2 a 4x4 grid, any other value 5x5; two skulls end the game at
    // every level.
    if (Games.settings_game6dif == 1) {
      dimension = 3;
      maxSkulls = 2;
    } 
    else if (Games.settings_game6dif == 2) {
      dimension = 4;
      maxSkulls = 2;
    } 
    else {
      dimension = 5;
      maxSkulls = 2;
    }
        
    init();
    
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    messageCount = 3;
    countdownHandler.sendEmptyMessageDelayed(0, COUNTDOWN_SPEED);
    
    // The interstitial is only requested for a free-to-play build without a purchase, and is shown
    // over the game as soon as it loads.
    if (Build.FREE_TO_PLAY(this) &&
        !MainActivity.hasPurchased(this)) {
      if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
      
        // Create the interstitial.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId("YOUR_AD_UNIT_ID");
    
        // Create ad listener.
        interstitial.setAdListener(new AdListener() {
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Show the ad as soon as it has loaded
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
       });
        
    // Load ads into Interstitial Ads
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("YOUR_TEST_DEVICE_ID").build();

        interstitial.loadAd(adRequest);
      }
    }
  }
  
  private InterstitialAd interstitial;
  
  private void showSquare(int sqnum, int gfx) {
    square[sqnum] = true;
    
    // Cell pitch is the board size split by dimension plus 3 px; a 600 px board with dimension 4
    // gives 153, so column 2 starts at 306, and boxwidth/700 adds 0 unless a cell is 700 px wide.
    int boxwidth = (board.getWidth() / dimension) + 3;
    int boxheight = (board.getHeight() / dimension) + 3;
    
    
    ImageView iv = new ImageView(this);
    iv.setImageResource(gfx);
    int dim = getResources().getDisplayMetrics().heightPixels / (dimension+1);
    RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(dim, dim);
    // Kept so boardClick can flip this card in place without redrawing.
    ivlist[sqnum] = iv;
    lay.setMargins((sqnum % dimension)*boxwidth + boxwidth/700, 
        (sqnum / dimension)*boxheight + boxheight/700, 0, 0);
    // The height-based size is replaced here by a square of 85% of boxwidth on small screens and
    // 95% elsewhere, e.g. 145 px for a 153 px pitch.
    if ((getResources().getConfiguration().screenLayout 
        & Configuration.SCREENLAYOUT_SIZE_MASK) == 
          Configuration.SCREENLAYOUT_SIZE_SMALL) {
      lay.width = (int) (boxwidth*0.85);
      lay.height = (int) (boxwidth*0.85);
    }
    else {
      lay.width = (int) (boxwidth*0.95);
      lay.height = (int) (boxwidth*0.95);
    }
    board.addView(iv, lay);
  }
  private void fillBoard() {
    // Each call builds new views, so the old ones are removed first.
    board.removeAllViews();
    for (int i = 0; i < dimension*dimension; i++) {
      if (discovered[i] == 0)
        showSquare(i, R.drawable.foodunknown);
      else
        showSquare(i, hidden[i]);
    }
  }
  
  private void fillBoardSlowly() {
    board.removeAllViews();
    fillBoardHandler.sendEmptyMessage(0);
  }
  
  private void clearBoard() {
    // Marking every cell undrawn keeps boardClick from flipping a card until showSquare draws it
    // again.
    board.removeAllViews();
    for (int i = 0; i < dimension*dimension; i++) {
      square[i] = false;
      if (ivlist[i] != null) {
        ivlist[i].setImageBitmap(null);
        ivlist[i] = null;
      }
    }
    boardEmpty = true;
  }
  
  boolean boardEmpty;
  
  private void gameOver() {
    mode = 0;
    inGame = false;
    // The score label is reused for the game-over message, and gameOverHandler blinks this view.
    gameOverText = scoreText;
    gameOverText.setText(getString(R.string.GAME_OVER)+"\n"+getString(R.string.Score)+": "+score);
    gameOverText.setVisibility(View.VISIBLE);
    gameOverCount = 4;
    gameOverHandler.sendEmptyMessageDelayed(0, 500);
    
    // Playing adds 20 to the current hatchi's mActive, capped at 100, so 90 becomes 100.
    Hatchis hatchis = new Hatchis(this);
    int active = hatchis.getCurrentHatchi().mActive;
    active += 20;
    if (active > 100)
      active = 100;
    hatchis.getCurrentHatchi().mActive = active;
    hatchis.saveHatchis();
    
   
  }
  private void startGame() {
    introText.setVisibility(View.GONE);
    introSkull.setVisibility(View.GONE);
    readyText.setVisibility(View.GONE);
    clearBoard();
    time = Games.settings_game4time;
    fillBoardSlowly();
    inGame = true;
  }
  
  private void init() {
    score = 0;
    
    // Setting custom font
    mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
    
    // pick distinct foods for the pairs, the skull excluded
    if (dimension == 3) numMatches = 4;
    if (dimension == 4) numMatches = 7;
    if (dimension == 5) numMatches = 11;
    for (int j = 0; j < numMatches; j++) {
      boolean isUnique;
      do {
        isUnique = true;
        // The index runs 0 to foods.length-2, so the skull is never picked as a food; repeats are
        // redrawn, which ends because 15 foods cover the 11 needed at most.
        chosenFoods[j] = foods[(int) (Math.random()*(foods.length-1))];
        for (int k = 0; k < j; k++) {
          if (chosenFoods[j] == chosenFoods[k])
            isUnique = false;
        }
      }
      while (isUnique != true);
    }
    chosenFoods[numMatches] = R.drawable.skull;
    chosenFoods[12] = R.drawable.skull;
    //assign positions for the foods
    for (int i = 0; i < dimension*dimension; i++) {
      int pos;
      do {
        // Cards 2k and 2k+1 share chosenFoods[k], so each pair lands on two random empty cells; on
        // 3x3, card 8 is chosenFoods[4], the lone skull.
        pos = (int) (Math.random()*dimension*dimension);
      } while (hidden[pos] != 0);
      hidden[pos] = chosenFoods[i/2];
    }
    Display display = getWindowManager().getDefaultDisplay(); 
    display.getWidth();
    DisplayMetrics dm = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(dm);
   
    // Title text
    titleText = ((TextView)findViewById(R.id.title));
    titleText.setTypeface(mFont);
    titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30); 
    
    readyText = (TextView)findViewById(R.id.ready);
    readyText.setTypeface(mFont);
    
    gameOverText = (TextView)findViewById(R.id.gameover);
    gameOverText.setTypeface(mFont);
    
    scoreText = ((TextView)findViewById(R.id.score));
    scoreText.setTypeface(mFont);
    scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30); 
    
    introText = ((TextView)findViewById(R.id.intro));
    introText.setTypeface(mFont);
    
    introSkull = ((ImageView)findViewById(R.id.introskull));
    
    board = (RelativeLayout) findViewById(R.id.background);
    board.setOnTouchListener(boardListener);
  }
  
  View.OnTouchListener boardListener = new View.OnTouchListener() {
    public boolean onTouch(View v, MotionEvent event) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // The touch is scaled to grid units; x 350 on a 600 px board with dimension 4 gives 2.33,
        // column 2.
        float xpos = event.getX() / board.getWidth();
        xpos *= dimension;
        float ypos = event.getY() / board.getHeight();
        ypos *= dimension;
        
        if ((int)xpos < 0 || (int)xpos >= dimension || (int)ypos < 0 || (int)ypos >= dimension)
          return true;

        boardClick((int)xpos, (int)ypos);
      }
      return true;
    }
  };
  
  // Flips the touched card and checks it against the card picked before it.
  public void boardClick(int x, int y) {
    if (mode == 0)
      return;
    if (mode != MODE_WAITPRESS) {
      MainActivity.playSoundfromService(this, R.raw.cancel);
      return;
    }
    int num = x +  dimension*y;
    if (discovered[num] > 0)
      return;
    // First we flip the new cardboard
    if (square[num])
      ivlist[num].setImageResource(hidden[num]);
    
    // Tapping the card already chosen this turn does not count as the second pick.
    if (num_presses == 1 && selection[0] == num)
      return;
    
    selection[num_presses] = num;
    num_presses++;
    // A skull ends the turn whether it was the first or second pick; below maxSkulls the board
    // reverts after 1.3 s, hiding the skull again since it is never marked discovered.
    if (hidden[num] == R.drawable.skull) //if the player selected the skull
    {
      MainActivity.playSoundfromService(this, R.raw.cancel);
      num_skulls++;
      if (num_skulls >= maxSkulls) { //the game is over
        gameOver();
      } else { //the player still has a chance
        mode = MODE_PENDING;
        revertHandler.sendEmptyMessageDelayed(0, 1300);
      }
      return;
    }
    
    if (num_presses == 1) {
      MainActivity.playSoundfromService(this, R.raw.leftright);
    }
    if (num_presses >= 2) { // if player has pressed two cards
      // On a match both cells stay face up through an immediate redraw; a miss shows both for 1.3
      // s before revertHandler turns them back.
      if (hidden[selection[0]] == hidden[selection[1]]) { //the pairs match
        addScore();
        discovered[num] = 1;
        discovered[selection[0]] = 1;
        
        // Each threshold equals all pairs matched: 4 x 5 = 20, 7 x 10 = 70 and 11 x 15 = 165.
        if (Games.settings_game6dif == 1 && score >= 20) {
          gameOver();
        }
        else if (Games.settings_game6dif == 2 && score >= 70) {
          gameOver();
        }
        else if (Games.settings_game6dif == 3 && score >= 165) {
          gameOver();
        }
        else {
        
          mode = MODE_PENDING;
          num_presses = 0;
          revertHandler.sendEmptyMessageDelayed(0, 0);
        }
      } 
      else {
        MainActivity.playSoundfromService(this, R.raw.cancel);
        mode = MODE_PENDING;
        revertHandler.sendEmptyMessageDelayed(0, 1300);
      }
      
    }
  }
  
  // cards flipped in the current turn
  int num_presses = 0;
  int num_skulls = 0;
  
  void addScore() {
    MainActivity.playSoundfromService(this, R.raw.attention);
    // points per match depend on the difficulty
    if (Games.settings_game6dif == 1) {
      score+=5;
    }
    if (Games.settings_game6dif == 2) {
      score+=10;
    }
    if (Games.settings_game6dif == 3) {
      score+=15;
    }
    scoreText.setText(""+score);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // The session and timed event opened here are closed in onStop.
    FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
    FlurryAgent.logEvent("Game - HatchiMatchi", true);
  }
  
  @Override
  public void onStop() {
     super.onStop();
     FlurryAgent.endTimedEvent("Game - HatchiMatchi");
     FlurryAgent.onEndSession(this);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Every handler that schedules timed steps is resumed here and paused in onPause.
    countdownHandler.resume();
    fillBoardHandler.resume();
    gameOverHandler.resume();
    revertHandler.resume();
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    fillBoardHandler.pause();
    countdownHandler.pause();
    gameOverHandler.pause();
    revertHandler.pause();
  }
}
