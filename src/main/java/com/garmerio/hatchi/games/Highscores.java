/*
 * Shows the stored results of six mini-games. Games 1 and 2 get win and loss counts, and games 3
 * to 6 get high scores, all read once from the default SharedPreferences under keys such as
 * game1win and game1lose that the games write. Tapping the done text closes the activity, and a
 * timed analytics event covers the time between onStart and onStop.
 */
package com.garmerio.hatchi.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.R;

public class Highscores extends Activity {
	private TextView doneText;
	private Typeface mFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.highscores);
		
		init(this);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		doneText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void init(Context context) {
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");

		doneText = (TextView)findViewById(R.id.done);

		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();

		TextView titleText = (TextView)findViewById(R.id.title);
		titleText.setTypeface(mFont);
		// Text size scales with screen width: a 320px-wide screen gives 320/23 = 13 sp.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width/23);
		
		doneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width/23);
		doneText.setTypeface(mFont);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// getTextSize returns pixels, which are fed back as sp and multiplied. At medium density
		// 13 sp is 13 px, so the new size is 13 * 2.52 = 32.76 sp; at low density a 240px screen
		// gives 10 sp = 7.5 px, then 7.5 * 2.94 = 22.05 sp.
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			doneText.setTextSize(doneText.getTextSize() * 2.94f);
			titleText.setTextSize(titleText.getTextSize() * 2.94f);
		}
		if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			doneText.setTextSize(doneText.getTextSize() *  2.52f);
			titleText.setTextSize(titleText.getTextSize() * 2.52f);
		}
		
		TextView game1Text = (TextView)findViewById(R.id.game1);
		game1Text.setTypeface(mFont);
		TextView game1aText = (TextView)findViewById(R.id.game1a);
		game1aText.setTypeface(mFont);
		TextView game1a2Text = (TextView)findViewById(R.id.game1a2);
		game1a2Text.setTypeface(mFont);
		TextView game1bText = (TextView)findViewById(R.id.game1b);
		game1bText.setTypeface(mFont);
		TextView game1b2Text = (TextView)findViewById(R.id.game1b2);
		game1b2Text.setTypeface(mFont);

		TextView game2Text = (TextView)findViewById(R.id.game2);
		game2Text.setTypeface(mFont);
		TextView game2aText = (TextView)findViewById(R.id.game2a);
		game2aText.setTypeface(mFont);
		TextView game2a2Text = (TextView)findViewById(R.id.game2a2);
		game2a2Text.setTypeface(mFont);
		TextView game2bText = (TextView)findViewById(R.id.game2b);
		game2bText.setTypeface(mFont);
		TextView game2b2Text = (TextView)findViewById(R.id.game2b2);
		game2b2Text.setTypeface(mFont);

		TextView game3Text = (TextView)findViewById(R.id.game3);
		game3Text.setTypeface(mFont);
		TextView game3aText = (TextView)findViewById(R.id.game3a);
		game3aText.setTypeface(mFont);
		TextView game3a2Text = (TextView)findViewById(R.id.game3a2);
		game3a2Text.setTypeface(mFont);
		
		TextView game4Text = (TextView)findViewById(R.id.game4);
		game4Text.setTypeface(mFont);
		TextView game4aText = (TextView)findViewById(R.id.game4a);
		game4aText.setTypeface(mFont);
		TextView game4a2Text = (TextView)findViewById(R.id.game4a2);
		game4a2Text.setTypeface(mFont);
		
		TextView game5Text = (TextView)findViewById(R.id.game5);
		game5Text.setTypeface(mFont);
		TextView game5aText = (TextView)findViewById(R.id.game5a);
		game5aText.setTypeface(mFont);
		TextView game5a2Text = (TextView)findViewById(R.id.game5a2);
		game5a2Text.setTypeface(mFont);
		
		TextView game6Text = (TextView)findViewById(R.id.game6);
		game6Text.setTypeface(mFont);
		TextView game6aText = (TextView)findViewById(R.id.game6a);
		game6aText.setTypeface(mFont);
		TextView game6a2Text = (TextView)findViewById(R.id.game6a2);
		game6a2Text.setTypeface(mFont);
		
		// Every missing key shows as 0.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// Concatenating with "" turns the int into text so the CharSequence overload of setText is
		// used.
		game1a2Text.setText("" + prefs.getInt("game1win", 0));
		game1b2Text.setText("" + prefs.getInt("game1lose", 0));
		game2a2Text.setText("" + prefs.getInt("game2win", 0));
		game2b2Text.setText("" + prefs.getInt("game2lose", 0));
		game3a2Text.setText("" + prefs.getInt("game3highscore", 0));
		game4a2Text.setText("" + prefs.getInt("game4highscore", 0));
		game5a2Text.setText("" + prefs.getInt("game5highscore", 0));
		game6a2Text.setText("" + prefs.getInt("game6highscore", 0));

		
	}
	

	@Override
	public void onStart() {
		super.onStart();
		// Start Flurry
		FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
		// Opens a timed event that onStop closes by the same name.
		FlurryAgent.logEvent("Highscores", true);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.endTimedEvent("Highscores");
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
