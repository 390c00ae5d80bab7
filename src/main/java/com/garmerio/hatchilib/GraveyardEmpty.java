/*
 * Shows the empty-graveyard screen, with a title and a done text that closes the activity. init
 * sizes both texts from the screen width, then enlarges the done text further on low and medium
 * density screens. An analytics session is opened in onStart and closed in onStop.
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
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class GraveyardEmpty extends Activity {
	
	private TextView doneText;
	private Typeface mFont;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.graveyard_empty);
		init();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		doneText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
	
	private void init() {
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
		doneText = (TextView)findViewById(R.id.done);
		
		Display display =	getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();
		TextView mainText = (TextView)findViewById(R.id.title);
		
		// Integer division: a 480-pixel-wide screen gives 19 sp for the title and 20 sp for the
		// done text.
		mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width/25);
		mainText.setTypeface(mFont);
			
		doneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width/23);
		doneText.setTypeface(mFont);
	
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// getTextSize returns pixels, and the one-argument setTextSize treats the value as sp. The
		// done text is therefore multiplied by 2.94 on low density and by 2.52 on medium density.
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW){
			doneText.setTextSize(doneText.getTextSize()*2.94f );
	}
	else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
		doneText.setTextSize(doneText.getTextSize()*2.52f );
	}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		//Analytics
		FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
	}
		
	@Override
	public void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		   
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	     
	}

}
