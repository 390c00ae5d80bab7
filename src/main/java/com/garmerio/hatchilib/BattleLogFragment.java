/*
 * A dialog fragment that shows the stored battle history. onCreateView loads a BattleLog from
 * ComplexPreferences under battle_log and fills in the win, loss and draw totals. It then attaches
 * LogAdapter, which renders one row per entry with the newest first and loads each Hatchi's
 * picture from the app cache directory by its mImageLocation. When no log or item list is stored,
 * no adapter is set, so the list shows its empty view.
 */
package com.garmerio.hatchilib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.kots.mob.complex.preferences.ComplexPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BattleLogFragment extends DialogFragment{

	BattleLog mBattleLog;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    		Bundle savedInstanceState){
		DialogFragment dia = this;
		dia.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

		//set outside cancel
		dia.getDialog().setCanceledOnTouchOutside(true);

		View v = inflater.inflate(R.layout.multiplayer_log, null);

		ComplexPreferences prefs = ComplexPreferences.getComplexPreferences(getActivity(), "com.garmerio.hatchlib.multiprefs", 0);
        mBattleLog = prefs.getObject("battle_log", BattleLog.class);
        ListView list = (ListView)v.findViewById(R.id.battle_log_list);
        TextView winText = (TextView)v.findViewById(R.id.num_wins);
        TextView loseText = (TextView)v.findViewById(R.id.num_lost);
        TextView drawText = (TextView)v.findViewById(R.id.num_drew);
        list.setEmptyView(v.findViewById(R.id.emptyView));
        // LogAdapter reads mBattleLog directly, so it is installed only once both the log and its
        // item list exist; otherwise the counter views keep their layout text.
        if (mBattleLog != null && mBattleLog.mItems != null) {
			LogAdapter adapter = new LogAdapter();
			list.setAdapter(adapter);
			winText.setText(": " + mBattleLog.mWin);
			loseText.setText(": " + mBattleLog.mLost);
			drawText.setText(": " + mBattleLog.mDrew);
		}

        mCacheDir = new File(getActivity().getCacheDir(), "thumbnails");

		return v;
	}

	File mCacheDir;

	private class LogAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {
			// Safe to dereference here because the adapter is only attached after the null checks
			// in onCreateView.
			return mBattleLog.mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so every text and both image visibilities are
			// rewritten on each call, and a reused row cannot keep an earlier entry's content. The
			// position is then reversed: with 5 items, row 0 shows index 4 and row 4 shows index
			// 0.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.multiplayer_log_row, null);
			}
			//newest entries first
			position = mBattleLog.mItems.size() - 1 - position;
			ImageView yourHatchi = (ImageView)convertView.findViewById(R.id.your_hatchi);
			ImageView theirHatchi = (ImageView)convertView.findViewById(R.id.their_hatchi);
			TextView yourName = (TextView)convertView.findViewById(R.id.your_name);
			TextView theirName = (TextView)convertView.findViewById(R.id.their_name);
			TextView yourHatchiName = (TextView)convertView.findViewById(R.id.your_hatchi_name);
			TextView theirHatchiName = (TextView)convertView.findViewById(R.id.their_hatchi_name);
			TextView resultView = (TextView)convertView.findViewById(R.id.win_lose_draw);
			// Each call decodes both pictures from disk again; nothing is held in memory between
			// rows.
			Bitmap yourBitmap = getImage(mBattleLog.mItems.get(position).mYourHatchi.mImageLocation);
			Bitmap theirBitmap = getImage(mBattleLog.mItems.get(position).mTheirHatchi.mImageLocation);
			if (yourBitmap != null) {
				yourHatchi.setVisibility(View.VISIBLE);
				yourHatchi.setImageBitmap(yourBitmap);
			} else {
				 yourHatchi.setVisibility(View.GONE);
			}

			if (theirBitmap != null) {
				theirHatchi.setVisibility(View.VISIBLE);
				theirHatchi.setImageBitmap(theirBitmap);
			} else {
				 theirHatchi.setVisibility(View.GONE);
			}

			yourName.setText(mBattleLog.mItems.get(position).mYourHatchi.mOwner);
			theirName.setText(mBattleLog.mItems.get(position).mTheirHatchi.mOwner);
			yourHatchiName.setText(mBattleLog.mItems.get(position).mYourHatchi.mName);
			theirHatchiName.setText(mBattleLog.mItems.get(position).mTheirHatchi.mName);
			switch (mBattleLog.mItems.get(position).mOutcome) {
			case WIN:
				resultView.setText(R.string.won);
				break;
			case LOSE:
				resultView.setText(R.string.lost);
				break;
			case DRAW:
				resultView.setText(R.string.drew);
				break;
			default:
				break;
			}
			return convertView;
		}

	}

	/**
	 * Resolves fileName against the app cache directory and decodes it. It returns null for a null
	 * name, for a missing or unreadable file (FileNotFoundException is an IOException and is
	 * caught), or for data BitmapFactory cannot decode.
	 */
	private Bitmap getImage(String fileName) {
		Bitmap local = null;
		if (fileName != null) {
			File cacheFile = new File(getActivity().getCacheDir(), fileName);
			try {
				FileInputStream fis = new FileInputStream(cacheFile); 
				local = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return local;
	}
}
