/*
 * Runs a three-stage tap contest (bar-filling speed, slider accuracy, reaction time) on views
 * already in the activity's layout, then plays the result animation. One touch listener sends
 * every press to all three stage handlers. Each handler acts only when the view visibility marks
 * its stage as active, so the visibility changes in the start methods move play from stage to
 * stage. The three 0–100 stage scores are averaged and passed to the listener. The caller then
 * feeds in the opponent's score through showFireBalls, which runs fireballs, then an explosion
 * fade-in and fade-out, awards coins on a win and notifies the fireball listener.
 */
package com.garmerio.hatchilib;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;
import android.widget.Toast;

import com.google.example.games.basegameutils.BaseGameActivity;
import com.garmerio.hatchilib.shop.ShopActivity;
import com.garmerio.views.FireballsView;
import com.garmerio.views.HatchiCard;
import com.garmerio.views.SimpleHatchiView;
import com.garmerio.views.SlidingBarView;

import java.util.Random;

public class MultiplayerGames implements Animation.AnimationListener {

	public interface OnGamesFinishedListener {
		void gamesFinished(int score);
	}
	
	BaseGameActivity mActivity;
	private OnGamesFinishedListener mListener;
	OnFireBallFinishedListener mFireballListener;
	private int mScore;
	private int mOpponentScore;
	View mTapBarLayout;
	SlidingBarView mSlideView;
	View mSlideLayout;
	TextView mReactionText;
	private MediaPlayer mMediaplayer;
	FireballsView mFireballs;
	HatchiCard mYourDetails;
	View mExplosionView;
	TextView mWinLoseText;
	HatchiCard mTheirDetails;
	SimpleHatchiView mHatchi;
	/**
	 * Shared by the speed and reaction stages: zero until the first speed tap, then reset when the
	 * reaction target appears.
	 */
	long mStartTime;
	View mGameView;
	int mAccuracyScore;
	int mReactionScore;
	int mSpeedScore;
	Animation mFadeIn;
	Animation mFadeOut;
	View mPoint;
	/**
	 * Set by setupGames and cleared by showFireBalls; resumeSound only restarts the player while
	 * it is true.
	 */
	public boolean mGamesOn;
	
	private static final int BEST_ACCURACY_SCORE = 0;
	/**
	 * Not final: recomputed on each accuracy score as half the slide layout's width.
	 */
	private static int WORST_ACCURACY_SCORE;
	private static final int BEST_SPEED_SCORE = 2250;
	private static final int WORST_SPEED_SCORE = 7500;
	private static final int BEST_REACTION_SCORE = 250;
	private static final int WORST_REACTION_SCORE = 1000;

	private static final int MAX_SCORE = 100;
	private static final int MIN_SCORE = 0;
	
	private static final String BATTLE_COUNT = "battle_count";
	private static final String BATTLE_DATE = "battle_date";

	public interface OnFireBallFinishedListener {
		void fireballFinished();
	}

	/**
	 * Looks up views in the activity, so its content view must already be set. This object listens
	 * to both fades, and onAnimationEnd tells them apart by comparing the animation it is given.
	 */
	public MultiplayerGames(BaseGameActivity activity) {
		mActivity = activity;
		mTapBarLayout = mActivity.findViewById(R.id.tap_bar_layout);
		mSlideLayout = mActivity.findViewById(R.id.slide_bar_layout);
		mReactionText = (TextView) mActivity.findViewById(R.id.reaction_text);
		mFireballs = (FireballsView) mActivity
				.findViewById(R.id.fireballs_view);
		mYourDetails = (HatchiCard) mActivity
				.findViewById(R.id.your_hatchi_details);
		mExplosionView = mActivity.findViewById(R.id.explosion_view);
		mWinLoseText = (TextView) mActivity.findViewById(R.id.win_lose_text);
		mTheirDetails = (HatchiCard) mActivity
				.findViewById(R.id.opponent_hatchi_details);
		mGameView = mActivity.findViewById(R.id.screen_game);
		mHatchi = (SimpleHatchiView) mActivity
				.findViewById(R.id.game_hatchi_view);
		mGameView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Presses other than move and up, such as a down, count as taps. Returning false
				// leaves the event for other handlers.
				if (event.getAction() != MotionEvent.ACTION_MOVE
						&& event.getAction() != MotionEvent.ACTION_UP
						&& mGameView.getVisibility() == View.VISIBLE) {
					handleGameTap();
				}
				return false;
			}
		});
		mFadeIn = new AlphaAnimation(0f, 1f);
		mFadeIn.setDuration(1000);
		mFadeIn.setAnimationListener(this);
		mFadeOut = new AlphaAnimation(1f, 0f);
		mFadeOut.setDuration(2500);
		mFadeOut.setAnimationListener(this);
	}

	void setupGames() {
		mGamesOn = true;
		mHatchi.setVisibility(View.VISIBLE);
		mReactionText.setVisibility(View.INVISIBLE);
		mTapBarLayout.setVisibility(View.VISIBLE);
		mSlideLayout.setVisibility(View.INVISIBLE);
		mYourDetails.setVisibility(View.GONE);
		mFireballs.setVisibility(View.GONE);
		mExplosionView.setVisibility(View.GONE);
		mWinLoseText.setVisibility(View.GONE);
		mWinLoseText.setText(R.string.waiting_for_opponent);
		mReactionText.setText(R.string.tap_tap_tap);
		mReactionText.setVisibility(View.VISIBLE);
		mStartTime = 0;
	}

	void startGames(OnGamesFinishedListener listener, Hatchi yourHatchi,
			Hatchi theirHatchi) {
		mMediaplayer = playSound(R.raw.multiplayerloop, true);
		mYourDetails.setDetails(yourHatchi);
		mTheirDetails.setDetails(theirHatchi);
		mListener = listener;
		setupGames();
		setupQuickTapGame();
	}

	/**
	 * Needs the laid-out height, so the bar is offset on the first global layout and the listener
	 * is then removed, so the offset happens only once.
	 */
	void setupQuickTapGame() {
		final View view = mActivity.findViewById(R.id.bar_fill);
		ViewTreeObserver vto = view.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				view.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// Start with the bar fill pushed fully down (empty)
				view.offsetTopAndBottom(view.getHeight());
			}
		});
	}

	/**
	 * All three handlers run on every tap. The next stage only appears after a two-second post, so
	 * the tap that ends one stage cannot also score the next.
	 */
	void handleGameTap() {

		handleQuickTapGameTap();

		handleSlidingGameTap();

		handleReactionGameTap();

		mHatchi.doClick();

	}

	void handleQuickTapGameTap() {
		if (mTapBarLayout.getVisibility() == View.VISIBLE) {
			MainActivity.playSoundfromService(mActivity, R.raw.speedtap);
			View v = mActivity.findViewById(R.id.bar_fill);
			// The bar rises by 2/35 of its height per tap; a 350 px bar moves 20 px. The stage
			// ends once its top is within one step of the layout top.
			int step = v.getHeight() * 2 / 35;
			if (v.getTop() > step) {
				v.offsetTopAndBottom(-step);
				// The clock starts at the first tap, so the speed score measures from the first
				// tap to the last.
				if (mStartTime == 0) {
					mStartTime = System.currentTimeMillis();
				}

				if (v.getTop() <= step) {

					mReactionText.setVisibility(View.GONE);
					calculateSpeedScore();

					startSlidingGame();

				}

			}
		}
	}

	void handleSlidingGameTap() {
		if (mSlideLayout.getVisibility() == View.VISIBLE
				&& mSlideView != null && !mSlideView.toggleAnim()) {

			MainActivity.playSoundfromService(mActivity, R.raw.accuracytap);
			calculateAccuracyScore(mSlideView.getValue());
			// The stopped slider stays up for two seconds; later taps must not score it again.
			mSlideView = null;

			startReactionGame();
		}
	}

	void handleReactionGameTap() {
		// The reaction stage is the only state with both bars invisible. The hatchi is invisible
		// while waiting and gone after endGame, so only a tap after the target appears scores.
		if (mSlideLayout.getVisibility() == View.INVISIBLE
				&& mTapBarLayout.getVisibility() == View.INVISIBLE
				&& mHatchi.getVisibility() == View.VISIBLE) {

			MainActivity.playSoundfromService(mActivity, R.raw.reactiontap);
			calculateReactionScore();
			endGame();
		}
	}

	void calculateSpeedScore() {
		long endTime = System.currentTimeMillis();
		long timeTaken = endTime - mStartTime;

		// Worse is slower. Example: 4875 ms maps to (4875-7500)*100/(2250-7500) = 50.
		mSpeedScore = getScore(WORST_SPEED_SCORE, BEST_SPEED_SCORE, timeTaken);
		showToast(mSpeedScore);
	}

	void calculateAccuracyScore(int distance) {
		// A distance of 0 scores 100; a distance of half the width or more scores 0.
		WORST_ACCURACY_SCORE = mSlideLayout.getWidth()/2;
		mAccuracyScore = getScore(WORST_ACCURACY_SCORE,
				BEST_ACCURACY_SCORE, distance);
		showToast(mAccuracyScore);
	}

	void calculateReactionScore() {
		long endTime = System.currentTimeMillis();
		long timeTaken = endTime - mStartTime;

		// Timed from when the hatchi reappears. Example: 625 ms gives (625-1000)*100/(250-1000) =
		// 50.
		mReactionScore = getScore(WORST_REACTION_SCORE, BEST_REACTION_SCORE,
				timeTaken);
		showToast(mReactionScore);
	}

	void showToast(final int score) {
		int toastText = R.string.good_try;
		// 100 is perfect, 76–99 great, 51–75 nice, 26–50 ok, and anything lower is good try.
		if (score >= MAX_SCORE) {
			toastText = R.string.perfect;
		} else if (score > 75) {
			toastText = R.string.great;
		} else if (score > 50) {
			toastText = R.string.nice;
		} else if (score > 25) {
			toastText = R.string.ok;
		}
		Toast.makeText(mActivity, toastText, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Maps score linearly so that min becomes 0 and max becomes 100, then clamps. min may be the
	 * larger value, which makes the range negative. The subtraction is done in long before the int
	 * cast.
	 */
	private int getScore(int min, int max, long score) {
		// work out new range
		int OldRange = (max - min);
		int NewRange = (MAX_SCORE - MIN_SCORE);
		int scoreNew = (int) (((score - min) * NewRange / OldRange) + MIN_SCORE);
		if (scoreNew > MAX_SCORE) {
			scoreNew = MAX_SCORE;
		} else if (scoreNew < MIN_SCORE) {
			scoreNew = MIN_SCORE;
		}
		Log.d("LUKELUKE", "Score: " + scoreNew);
		return scoreNew;
	}

	void endGame() {
		mYourDetails.setVisibility(View.VISIBLE);
		mFireballs.setVisibility(View.VISIBLE);
		mHatchi.setVisibility(View.GONE);
		// Integer average. For example, 80, 70 and 60 give 70, the value the listener also gets.
		mScore = (mSpeedScore + mAccuracyScore + mReactionScore) / 3;
		mWinLoseText.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener
					.gamesFinished((mSpeedScore + mAccuracyScore + mReactionScore) / 3);
		}
	}

	private void handleWin() {
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(mActivity);

		long battleDate = pref.getLong(BATTLE_DATE, 0);
		int battleCount = pref.getInt(BATTLE_COUNT, 0);
		long now = System.currentTimeMillis();

		// The window runs 24 hours from the date stored at the last reset, not from the last
		// battle.
		if (now - (24 * 60 * 60 * 1000) > battleDate) {
			battleCount = 0;
			battleDate = now;
		}

		int coins = 100;
		// Wins 1–5 in a window pay 100 coins. Later wins pay 100*0.9^(count-4), truncated, so 90,
		// then 81, and so on, with a floor of 10.
		if (battleCount >= 5) {
			coins = (int) (coins * Math.pow(0.9, battleCount - 4));
		}

		
		if(coins < 10){
			coins = 10;
		}
		ShopActivity.addCoins(mActivity, coins, false);

		battleCount++;
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong(BATTLE_DATE, battleDate);
		edit.putInt(BATTLE_COUNT, battleCount);
		// commit writes synchronously, so the updated count is in place before this method
		// returns.
		edit.commit();

	}

	void showFireBalls(int score, OnFireBallFinishedListener listener) {
		mGamesOn = false;
		mOpponentScore = score;
		mFireballListener = listener;
		// The result text is set now but stays hidden until the explosion fade-in ends.
		mWinLoseText.setVisibility(View.GONE);
		if (mScore == score) {
			mWinLoseText.setText(R.string.you_drew);
		} else if (mScore > score) {
			mWinLoseText.setText(R.string.you_won);
		} else {
			mWinLoseText.setText(R.string.you_lost);
		}
		stopSound();
		// Stops the game loop before starting the looping launch sound, which onFinished stops
		// again.
		mMediaplayer = playSound(R.raw.launch_fireball, true);
		mFireballs.startAnim(mScore, score, new FireballsView.OnFinishedListener(){

			@Override
			public void onFinished() {
				stopSound();
				MainActivity.playSoundfromService(mActivity, R.raw.explosion);
				mExplosionView.startAnimation(mFadeIn);
			}});
	}

	void startSlidingGame() {
		Handler handler = new Handler();

		final Runnable r = new Runnable() {
			public void run() {
				mTapBarLayout.setVisibility(View.INVISIBLE);
				mSlideLayout.setVisibility(View.VISIBLE);
				mSlideView = (SlidingBarView) mActivity
						.findViewById(R.id.sliding_view);
				mSlideView.toggleAnim();
			}
		};

		handler.postDelayed(r, 2000);

	}

	void startReactionGame() {
		mReactionText.setText(R.string.reaction_text);
		Handler handler = new Handler();

		final Runnable r = new Runnable() {
			public void run() {
				mSlideLayout.setVisibility(View.INVISIBLE);
				mHatchi.setVisibility(View.INVISIBLE);
				mReactionText.setVisibility(View.VISIBLE);
				Handler handler = new Handler();
				Random rand = new Random();
				final Runnable r = new Runnable() {
					public void run() {
						mHatchi.setVisibility(View.VISIBLE);
						mReactionText.setVisibility(View.INVISIBLE);
						mStartTime = System.currentTimeMillis();
					}
				};
				int randTime = rand.nextInt(400);

				// The target reappears 2000 to 5990 ms after the slider hides, in 10 ms steps, so
				// its timing cannot be predicted.
				handler.postDelayed(r, 2000 + (10 * randTime));
			}
		};

		handler.postDelayed(r, 2000);
	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// End of the fade-in reveals the result, starts the fade-out, and pays out only on a win;
		// the fade-out's end closes the sequence.
		if (arg0.equals(mFadeIn)) {
			mExplosionView.startAnimation(mFadeOut);
			mWinLoseText.setVisibility(View.VISIBLE);
			if (mScore == mOpponentScore) {
				MainActivity.playSoundfromService(mActivity, R.raw.draw);
			} else if (mScore > mOpponentScore) {
				MainActivity.playSoundfromService(mActivity, R.raw.win);
				handleWin();
			} else {
				MainActivity.playSoundfromService(mActivity, R.raw.lose);
			}
		} else {
			mExplosionView.setVisibility(View.GONE);
			if (mFireballListener != null) {
				mFireballListener.fireballFinished();
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		// The explosion view is shown only as the fade-in begins, so it is hidden during the
		// fireballs.
		if (arg0.equals(mFadeIn)) {
			mExplosionView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The player is stopped and released, whether playing or paused. State errors from
	 * MediaPlayer, as for one already released, are ignored.
	 */
	private void stopSound() {
		try {
			if (mMediaplayer != null) {
				mMediaplayer.stop();
				mMediaplayer.release();
			}
		} catch (IllegalStateException e) {

		}
	}

	public void pauseSound() {
		try {
			// Only pauses a player that is playing.
			if (mMediaplayer != null && mMediaplayer.isPlaying()) {
				mMediaplayer.pause();
			}
		} catch (IllegalStateException e) {

		}
	}

	public void resumeSound() {
		if (mGamesOn) {
			try {
				if (mMediaplayer != null) {
					mMediaplayer.start();
				}
			} catch (IllegalStateException e) {

			}
		}

	}

	/**
	 * Returns null when MediaPlayer.create fails; the stop, pause and resume methods check for
	 * null.
	 */
	private MediaPlayer playSound(int resId, boolean looping) {

		MediaPlayer mp = MediaPlayer.create(mActivity, resId);
		if (mp == null) {

			return null;
		}
		mp.setVolume(MainActivity.getAppVolumeUnmixed(mActivity),
				MainActivity.getAppVolumeUnmixed(mActivity));
		mp.setLooping(looping);
		mp.start();
		return mp;

	}

}
