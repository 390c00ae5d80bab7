/*
 * Runs a best-of match of tic-tac-toe between the player and the computer on a 3x3 board held in
 * boardState. A player touch goes through boardListener to boardClick, which places the player's
 * chip and, unless the round has ended, schedules computerHandler to answer after a short random
 * delay. endGame scores the round, raises the current hatchi's smarts and starts gameOverHandler
 * blinking the result text. That handler either starts a new round or, once a side reaches the
 * configured win count, hands off to matchHandler, which records wins and losses in preferences,
 * awards coins for a player match win and finishes the activity.
 */
package com.garmerio.hatchi.games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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

public class HatchiSquares extends Activity {

	private TextView titleText;
	private TextView lowText;
	private TextView scoreText;
	private RelativeLayout board;
	private Typeface mFont;
	/**
	 * Cell values: 0 is empty, 1 is a computer chip, 2 is a player chip; index is column + row *
	 * 3.
	 */
	private int[] boardState = new int[9];
	/**
	 * Counts occupied cells in the current round; it reaches 9 on a full board and is used to
	 * detect a draw.
	 */
	private int pieceCount = 0;
	
	private TextView doneText;
	/**
	 * points1 counts computer round wins and points2 counts player round wins; the score shows the
	 * player's first.
	 */
	private int points1 = 0, points2 = 0;
	
	/**
	 * Gates touch input so the player can only place a chip while no computer move is pending and
	 * no round result is being shown.
	 */
	private boolean myTurn = false;
	private InterstitialAd interstitial;

	/**
	 * Maps a touch to a cell by scaling the coordinates to 0..3 and truncating: on a 300px board,
	 * a touch at (250,120) gives xpos 2.5 and ypos 1.2, so cell 2 + 1*3 = 5.
	 */
	View.OnTouchListener boardListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float xpos = event.getX() / (float)board.getWidth();
			xpos *= 3;
			// The board is sized square in init, so its width also scales the y axis.
			float ypos = event.getY() / (float)board.getWidth();
			ypos *= 3;
			
			if ((int)xpos >= 0 && (int)xpos <= 2 && (int)ypos >= 0 && (int)ypos <= 2) {
				// An occupied cell ignores the touch before the turn is checked, so the event is
				// not consumed.
				if (getPiece((int)xpos + (int)ypos * 3) > 0)
					return false;
				
				if (myTurn) {
					boardClick((int)xpos,(int)ypos);
					return true;
				}
			}
			return false;
		}
	};
	
	/**
	 * All eight three-in-a-row index triples: three rows, three columns and two diagonals.
	 */
	int[][] winningLines = { {0,1,2},{3,4,5},{6,7,8},
			{0,3,6},{1,4,7},{2,5,8}, {0,4,8},{2,4,6}};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.hatchi_squares);
		Games.loadSettings(this);

		init();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The interstitial is requested only on free builds without a purchase, and the listener
		// shows it as soon as it has loaded.
		if (Build.FREE_TO_PLAY(this) && !MainActivity.hasPurchased(this) && android.os.Build.VERSION.SDK_INT >= 8) {
			interstitial = new InterstitialAd(this);
			interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
			interstitial.setAdListener(new AdListener() {
			  @Override
			  public void onAdLoaded() {
			    super.onAdLoaded();
				if (interstitial.isLoaded())
					interstitial.show();
			  }
			});
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("TEST_DEVICE_ID").build();
			interstitial.loadAd(adRequest);

		}
	}
	
	private void init() {
		mFont = Typeface.createFromAsset( getAssets(), "KappluschEF.otf" );
		
		Display display = getWindowManager().getDefaultDisplay(); 
		display.getWidth();
		
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		titleText = (TextView)findViewById(R.id.minigames_title);
		titleText.setTypeface(mFont);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		
		lowText = (TextView)findViewById(R.id.low_text);
		lowText.setTypeface(mFont);
		lowText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
		lowText.setText(String.format(getString(R.string.first_to), Games.settings_game1wins));

		scoreText = (TextView)findViewById(R.id.score_text);
		scoreText.setTypeface(mFont);
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);

		board = (RelativeLayout)findViewById(R.id.background);
		board.setOnTouchListener(boardListener);
		RelativeLayout.LayoutParams lay = (RelativeLayout.LayoutParams)board.getLayoutParams();
		// Both dimensions come from the screen width, which keeps the board square at 82% of that
		// width.
		lay.width = (int) (metrics.widthPixels * .82);
		lay.height = (int) (metrics.widthPixels * .82);
		board.setLayoutParams(lay);
		
		points2 = 0; points1 = 0;
		updateScore();
		startGame();
	}
	
	void updateScore() {
		scoreText.setText(points2 + " - " + points1);
	}
	
	/**
	 * Resets one round; the match score is kept, so this runs between rounds as well as at start.
	 */
	void startGame() {
		pieceCount = 0;
		board.removeAllViews();
		for (int i = 0; i < 9; i++)
			boardState[i] = 0;
		myTurn = true;
	}
	
	/**
	 * The player's win is checked before the draw, so a last chip that completes a line counts as
	 * a win. Otherwise the computer replies after 500 to 900 ms, with myTurn already false so
	 * touches are ignored meanwhile.
	 */
	public void boardClick(int x, int y) {
		placePiece(x + y * 3, 2);
		myTurn = false;
		if (checkForWinForState(2)) {
			endGame(2);
		} else if (pieceCount == 9) {
			endGame(0);
		} else 
			computerHandler.sendEmptyMessageDelayed(0,(int)(Math.random() * 400 + 500));
	}
	
	/**
	 * num is 1 for a computer win, 2 for a player win and 0 for a draw, and it is kept in win for
	 * matchHandler.
	 */
	private void endGame(int num) {
		if (num == 1) {
			lowText.setText(getString(R.string.You_lose));
			points1++;
		}
		if (num == 2) {
			lowText.setText(getString(R.string.You_win));
			points2++;
		}
		if (num == 0) {
			lowText.setText(getString(R.string.Draw));
		}
		win = num;
		updateScore();
		// Five ticks of gameOverHandler at 500 ms each blink the result before the next step.
		winHandlerCount = 5;
		gameOverHandler.sendEmptyMessageDelayed(0, 900);
		
		// train tic-tac-toe
		Hatchis hatchis = new Hatchis(this);
		
		// Every finished round, including a draw, adds 20 smarts to the current hatchi, capped at
		// 100, and saves.
		int smart = hatchis.getCurrentHatchi().mSmarts;
		smart += 20;
		if (smart > 100) smart = 100;
		hatchis.getCurrentHatchi().mSmarts = smart;
		
		hatchis.saveHatchis();
	}
	
	/**
	 * pieceCount rises only when an empty cell is filled. A chip view is added on every call, so
	 * views for a cell accumulate if it is placed again.
	 */
	public void placePiece(int pos, int piece) {
		if (boardState[pos] == 0) {
			pieceCount++;
		}
		boardState[pos] = piece;
		
		// Cell size plus 3 px; on a 300px board each box is 103 px wide.
		int boxwidth = board.getWidth() / 3 + 3;
		int boxheight = board.getHeight() / 3 + 3;
		ImageView iv = new ImageView(this);
		if (piece == 2) {
			iv.setImageResource(R.drawable.chip1);
		} else
			iv.setImageResource(R.drawable.chip2);

		final float scale = getResources().getDisplayMetrics().density;
		int dim = (int) (75 * scale);
		RelativeLayout.LayoutParams lay = new RelativeLayout.LayoutParams(dim, dim);
		// Offsets the chip a seventh into its cell: for cell 4 on a 300px board both margins are
		// 103 + 14 = 117 px.
		lay.setMargins((pos%3 * boxwidth) + boxwidth/7, 
				(pos/3 * boxheight) + (boxheight/7), 0, 0);
		// These overwrite the 75dp size passed to the constructor, making the chip 70% of a box,
		// for example 72 px.
		lay.width = (int)(boxwidth * .7);
		lay.height = (int)(boxwidth * .7);
		board.addView(iv,lay);
	}
	
	public int getPiece(int pos) {
		return boardState[pos];
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Start Flurry
		FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
		// Starts a timed event that onStop ends by the same name, so the pair measures time spent
		// in the game.
		FlurryAgent.logEvent("Game - HatchiSquares", true);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("Game - HatchiSquares");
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

	/**
	 * Plays the computer's chip as 1 and hands the turn back unless that chip completed a line.
	 */
	Handler computerHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			placePiece(getComputerPlay(),1);
			if (checkForWinForState(1)) {
				endGame(1);
			} else {
				myTurn = true;
			}

		}
	};
	
	
	
	// Picks the computer's next position according to the difficulty setting
	int getComputerPlay() {
		// Difficulty 1 always plays randomly. Difficulty 2 goes half the time to the win-first
		// chain and half the time to the block-first chain. Difficulty 3 always goes win-first.
		if (Games.settings_game1dif == 1) {
			return randomPosition();
		} else if (Games.settings_game1dif == 2) {
			if (pieceCount == 0) 
				return randomPosition();
			if (Math.random() < .5) {
				return positionToWin();
			} else {
				return positionToStop();
			}
		} else if (Games.settings_game1dif == 3) {
			if (pieceCount == 0) 
				return randomPosition();

			return positionToWin();
		}
		
		return -1;
	}
	
	// Randomly place next chip
	int randomPosition() {
		// Draws cells until an empty one turns up, so it returns only while at least one cell is
		// empty.
		while(true) {
			int num = (int) (Math.random() * 9);
			if (getPiece(num) == 0) {
				return num;
			}
		}
	}
	
	// Returns a position that will best aid the computer
	int positionToAid() {
		// Finds the first line holding exactly one computer chip and two empty cells and picks one
		// of the two empties at random; if none exists it falls back to a random cell.
		for (int i = 0; i < 8; i++) {
			if (getPiece(winningLines[i][0]) == 1 && getPiece(winningLines[i][1]) == 0
					&& getPiece(winningLines[i][2]) == 0) {
			
				int r = (int) (Math.random() * 2);
				return (r==0)?winningLines[i][1]:winningLines[i][2];
			} else if (getPiece(winningLines[i][0]) == 0 && getPiece(winningLines[i][1]) == 1
					&& getPiece(winningLines[i][2]) == 0) {
				int r = (int) (Math.random() * 2);
				return (r==0)?winningLines[i][0]:winningLines[i][2];
			} else if (getPiece(winningLines[i][0]) == 0 && getPiece(winningLines[i][1]) == 0
					&& getPiece(winningLines[i][2]) == 1) {
				int r = (int) (Math.random() * 2);
				return (r==0)?winningLines[i][0]:winningLines[i][1];
			}
		}
		return randomPosition();
	}

	// Returns a position that completes a computer line, otherwise one that stops the person
	int positionToWin() {
		// Takes the empty cell of the first line that already holds two computer chips, else falls
		// through to blocking, then to aiding, then to a random cell.
		for (int i = 0; i < 8; i++) {
			if (getPiece(winningLines[i][0]) == 1 && getPiece(winningLines[i][1]) == 1
					&& getPiece(winningLines[i][2]) == 0) {
				return winningLines[i][2];
			} else if (getPiece(winningLines[i][0]) == 1 && getPiece(winningLines[i][2]) == 1
					&& getPiece(winningLines[i][1]) == 0) {
				return winningLines[i][1];
			} else if (getPiece(winningLines[i][1]) == 1 && getPiece(winningLines[i][2]) == 1
					&& getPiece(winningLines[i][0]) == 0) {
				return winningLines[i][0];
			}
		}
		return positionToStop();
	}
	
	// Returns a position that will best aid to stop person
	int positionToStop() {
		// Blocks the empty cell of the first line holding two player chips; otherwise it delegates
		// to positionToAid.
		for (int i = 0; i < 8; i++) {
			if (getPiece(winningLines[i][0]) == 2 && getPiece(winningLines[i][1]) == 2
					&& getPiece(winningLines[i][2]) == 0) {
				return winningLines[i][2];
			} else if (getPiece(winningLines[i][0]) == 2 
					&& getPiece(winningLines[i][2]) == 2
					&& getPiece(winningLines[i][1]) == 0) {
				return winningLines[i][1];
			} else if (getPiece(winningLines[i][1]) == 2 
					&& getPiece(winningLines[i][2]) == 2 
					&& getPiece(winningLines[i][0]) == 0) {
				return winningLines[i][0];
			}
		}
		return positionToAid();
	}

	/**
	 * Shared countdown for both gameOverHandler and matchHandler; each handler resets it before
	 * starting its own sequence.
	 */
	int winHandlerCount = 5;

	private int win;
	private boolean won;

	/**
	 * Runs 14 ticks at 250 ms after the match result. On the last tick it sets RESULT_OK, adds 40
	 * coins for a player win, increments game1win or game1lose and finishes.
	 */
	Handler matchHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			winHandlerCount--;

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(HatchiSquares.this);
			
			if (winHandlerCount == 0) {
				Intent resultIntent = new Intent();
				setResult(RESULT_OK, resultIntent);
				if (win == 2) {
					ShopActivity.addCoins(HatchiSquares.this, 40, false);
				}
			
				SharedPreferences.Editor ed = prefs.edit();
				if (win == 2) {
					ed.putInt("game1win", prefs.getInt("game1win", 0) + 1);
				} else if (win == 1) {
					ed.putInt("game1lose", prefs.getInt("game1lose", 0) + 1);
				}
				ed.commit();
				finish();
				return;
			}
			// From 14 down, odd counts show the text and even counts hide it until the count drops
			// below 5, after which it stays visible.
			if (winHandlerCount % 2 == 1 || winHandlerCount < 5) {
				lowText.setVisibility(View.VISIBLE);
			} else {
				lowText.setVisibility(View.INVISIBLE);
			}
			
			sendEmptyMessageDelayed(0, 250);
		}
	};
	
	/**
	 * Counting from 5, the ticks go 4 hidden, 3 shown, 2 hidden, 1 shown, then at 0 it decides
	 * between match end and a new round.
	 */
	Handler gameOverHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			winHandlerCount--;
			if (winHandlerCount == 0) {
				// The computer's total is tested first; the counts rise one at a time, so the
				// match ends on the first round that brings either side to the target.
				if (points1 == Games.settings_game1wins) {
					lowText.setVisibility(View.VISIBLE);
					lowText.setText(getString(R.string.You_lose_match));
					won = false;
					winHandlerCount = 14;
					matchHandler.sendEmptyMessageDelayed(0, 400);
				} else if (points2 == Games.settings_game1wins) {
					lowText.setVisibility(View.VISIBLE);
					lowText.setText(getString(R.string.You_win_match));					
					won = true;
					winHandlerCount = 14;
					matchHandler.sendEmptyMessageDelayed(0, 400);

				} else {
					// Starting a round sets myTurn, so the player always moves first in each
					// round.
					startGame();
					lowText.setText(String.format(getString(R.string.first_to), Games.settings_game1wins));
					
				}
			} else {
				if (winHandlerCount % 2 == 1) {
					lowText.setVisibility(View.VISIBLE);
				} else {
					lowText.setVisibility(View.INVISIBLE);
				}
				sendEmptyMessageDelayed(0, 500);
			}
		}
	};
	
	
	/**
	 * True if any of the eight lines has all three cells equal to state.
	 */
	private boolean checkForWinForState(int state) {
		for (int i = 0; i < 8; i++) {
			boolean win = true;
			for (int j = 0; j < 3; j++) {
				if (getPiece(winningLines[i][j]) != state) {
					win = false;
					break;
				}
			}
			if (win)
				return true;
		}
		return false;
	}
}
