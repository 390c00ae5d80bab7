package com.garmerio.hatchilib;

import android.os.Bundle;
import android.view.View;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import com.google.android.gms.games.Player;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.gson.Gson;

/**
 * A battle with one opponent found by the games service: both send their hatchi, play the three
 * tap games of MultiplayerGames, send their score, and the fireballs show who won. Each battle is
 * added to the battle log, which the battle achievements are counted from.
 */
public class MultiplayerActivity extends BaseGameActivity implements BaseGameActivity.RoomListener,
		MultiplayerGames.OnGamesFinishedListener, MultiplayerGames.OnFireBallFinishedListener,
		View.OnClickListener {

	private static final String PREFS = "com.garmerio.hatchlib.multiprefs";
	private static final String BATTLE_LOG = "battle_log";

	MultiplayerGames mGames;
	private boolean mRoomStarted;
	private Player mOpponent;
	private Hatchi mYourHatchi;
	private Hatchi mTheirHatchi;
	private int mYourScore = -1;
	private int mTheirScore = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multiplayer);
		mGames = new MultiplayerGames(this);
		findViewById(R.id.button_battle_log).setOnClickListener(this);
		findViewById(R.id.button_battle_help).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGames.resumeSound();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGames.pauseSound();
	}

	@Override
	protected void onDestroy() {
		leaveRoom();
		super.onDestroy();
	}

	@Override
	public void onSignInSucceeded() {
		// Reported on every start; the opponent is looked for once
		if (!mRoomStarted) {
			mRoomStarted = true;
			startQuickGame(this);
		}
	}

	@Override
	public void onSignInFailed() {
		finish();
	}

	@Override
	public void onOpponentJoined(Player opponent) {
		mOpponent = opponent;
		mYourHatchi = HatchiUtils.getCurrentHatchi(this);
		mYourHatchi.mOwner = getCurrentPlayer().getDisplayName();
		sendReliableMessage(new Gson().toJson(mYourHatchi).getBytes());
	}

	/**
	 * The opponent sends its hatchi first, which starts the games, then its score once it has
	 * played.
	 */
	@Override
	public void onRealTimeMessageReceived(byte[] message) {
		if (mTheirHatchi == null) {
			mTheirHatchi = new Gson().fromJson(new String(message), Hatchi.class);
			mTheirHatchi.mOwner = mOpponent.getDisplayName();
			mGames.startGames(this, mYourHatchi, mTheirHatchi);
		} else {
			mTheirScore = Integer.parseInt(new String(message));
			showResult();
		}
	}

	@Override
	public void gamesFinished(int score) {
		mYourScore = score;
		sendReliableMessage(String.valueOf(score).getBytes());
		showResult();
	}

	/** Whichever score comes second starts the fireballs. */
	private void showResult() {
		if (mYourScore >= 0 && mTheirScore >= 0)
			mGames.showFireBalls(mTheirScore, this);
	}

	@Override
	public void fireballFinished() {
		leaveRoom();
		BattleLog.OUTCOME outcome = mYourScore > mTheirScore ? BattleLog.OUTCOME.WIN
				: mYourScore < mTheirScore ? BattleLog.OUTCOME.LOSE : BattleLog.OUTCOME.DRAW;
		mYourHatchi.mImageLocation = mGames.mYourDetails.saveHatchiImageToCache();
		mTheirHatchi.mImageLocation = mGames.mTheirDetails.saveHatchiImageToCache();

		ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(this, PREFS, 0);
		BattleLog log = prefs.getObject(BATTLE_LOG, BattleLog.class);
		if (log == null)
			log = new BattleLog();
		log.addItem(mYourHatchi, mTheirHatchi, outcome);
		prefs.putObject(BATTLE_LOG, log);
		prefs.commit();

		int streak = 0;
		for (int i = log.mItems.size() - 1; i >= 0 && log.mItems.get(i).mOutcome == BattleLog.OUTCOME.WIN; i--)
			streak++;
		if (outcome == BattleLog.OUTCOME.WIN && log.mWin == 50)
			Achievements.completeAchievement(this, Achievements.BATTLE_50_WINS);
		if (streak == 10)
			Achievements.completeAchievement(this, Achievements.BATTLE_10_IN_ROW);
		// The average is 100 only when all three games scored 100
		if (mYourScore == 100)
			Achievements.completeAchievement(this, Achievements.BATTLE_ALL_PERFECTS);

		new BattleLogFragment().show(getSupportFragmentManager(), "battle_log");
	}

	@Override
	public void onClick(View v) {
		MainActivity.playSoundfromService(this, R.raw.select);
		if (v.getId() == R.id.button_battle_log)
			new BattleLogFragment().show(getSupportFragmentManager(), "battle_log");
		else
			new BattleHelpFragment().show(getSupportFragmentManager(), "battle_help");
	}
}
