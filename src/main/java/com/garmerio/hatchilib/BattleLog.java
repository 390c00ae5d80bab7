/*
 * Keeps an ordered list of battle records plus running counts of wins, losses and draws. addItem
 * appends a record and raises the one counter that matches the outcome.
 */
package com.garmerio.hatchilib;

import java.util.ArrayList;

public class BattleLog {

	ArrayList<BattleLogItem> mItems;
	public int mWin;
	public int mLost;
	public int mDrew;

	public enum OUTCOME
	{
		WIN, LOSE, DRAW
	};

	public BattleLog() {
		mItems = new ArrayList<BattleLog.BattleLogItem>();
	}

	public void addItem(Hatchi yourHatchi, Hatchi theirHatchi, OUTCOME result)
	{
		mItems.add(new BattleLogItem(yourHatchi, theirHatchi, result));
		switch (result) {
		case WIN:
			mWin++;
			break;
		case LOSE:
			mLost++;
			break;
		case DRAW:
			mDrew++;
			break;
		default:
			break;
		}
	}

	public class BattleLogItem
	{
		public Hatchi mYourHatchi;
		public Hatchi mTheirHatchi;
		public OUTCOME mOutcome;

		public BattleLogItem(Hatchi yourHatchi, Hatchi theirHatchi, OUTCOME
				result) {
			// Each record holds new Hatchi objects built from both arguments, with clearBitmaps
			// called on them, rather than the objects that were passed in.
			mYourHatchi = new Hatchi(yourHatchi);
			mTheirHatchi = new Hatchi(theirHatchi);
			mYourHatchi.clearBitmaps();
			mTheirHatchi.clearBitmaps();
			mOutcome = result;
		}

	}
}
