/*
 * Shows a fixed message screen in its own font, with text sized from the display width; tapping
 * the Done text closes the activity, and a Flurry session runs from onStart to onStop.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class SanctuaryEmpty extends Activity {
	private TextView doneText;
	private Typeface mFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sanctuary_empty);
		init();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		doneText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}

	private void init()
	{
		mFont = Typeface.createFromAsset(getAssets(),"KappluschEF.otf");
		doneText = (TextView)findViewById(R.id.done);
		Display display = getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		TextView mainText = (TextView)findViewById(R.id.title);
		// Sizes are width/25 and width/23 sp with integer division, so a 320-pixel-wide screen
		// gives 12 sp and 13 sp.
		mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width/25);
		mainText.setTypeface(mFont);
		doneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width/23);
		doneText.setTypeface(mFont);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// On 120 and 160 dpi screens, the Done size is read back in pixels, multiplied, and
		// applied again as sp, so it ends up larger there.
		if(metrics.densityDpi==120) doneText.setTextSize(doneText.getTextSize()*2.94f);
		if(metrics.densityDpi==160) doneText.setTextSize(doneText.getTextSize()*2.52f);
	}
	
	@Override
	public void onStart() {
		super.onStart();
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

	@Override
	protected void onPause() {
		super.onPause();
	}


}
