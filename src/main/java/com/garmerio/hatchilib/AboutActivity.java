/*
 * Shows a help screen built from a scrolling list of 44 help images, with a done button that
 * closes the screen and a feedback image that opens a plain-text send chooser. init() must run
 * first in onCreate, because it looks up the views that the click listeners are then attached to.
 * The feedback message gets its subject from the app's own Build helper and a body describing the
 * device. An analytics session is opened in onStart and closed in onStop, so each visible period
 * of the screen counts as one session.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutActivity extends Activity{

	/**
	 * Loaded once in init() and applied only to the done button.
	 */
	private Typeface mFont; 
	private Button doneText;
	private ListView helpList;
	private ImageView feedbackButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// Must come before the listeners below, because init() is what assigns doneText and
		// feedbackButton; calling setOnClickListener before it would hit null fields.
		init();
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		doneText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		feedbackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// ACTION_SEND with the text/plain type set below lets any app that accepts
				// plain-text shares handle it, and the recipient is passed as a one-element
				// EXTRA_EMAIL array.
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

				final String aEmailList[] = { "support@feedback.example" };

				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);

				// Build here is the app's own class in this package, not android.os.Build, which
				// is always written fully qualified in this file.
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Build.getEmailSubject(AboutActivity.this));
				Display display = getWindowManager().getDefaultDisplay();
				// The body starts with two blank lines and then reads "Sent from <manufacturer>
				// <model> (<product>)", a newline, and "v<release>  [<width>x<height>]", for
				// example "[480x800]" for the display size in pixels.
				String phoneMsg = "\n\nSent from " + android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " ("+ android.os.Build.PRODUCT +")" + "\n" + "v" + android.os.Build.VERSION.RELEASE + "  ["+display.getWidth()+"x"+display.getHeight()+"]"; 
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, phoneMsg);
				emailIntent.setType("text/plain");

				startActivity(emailIntent);

			}
		});
		
	}
	private void init(){
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
		feedbackButton = (ImageView) findViewById(R.id.feedback);
		doneText = (Button) findViewById(R.id.button_done);
		doneText.setTypeface(mFont);
		
		DisplayMetrics display = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display);
		// Only densities of exactly 120 or 160 dpi are rescaled, and every other density keeps the
		// size from the layout; for example, at 120 dpi a reported size of 20 becomes 58.8.
		if(display.densityDpi == 120){
			//small
			doneText.setTextSize(doneText.getTextSize()*2.94f);
		}
		if(display.densityDpi == 160){
			//medium
			doneText.setTextSize(doneText.getTextSize()*2.52f);
		}
		
		helpList = (ListView) findViewById(R.id.helpListView);
		
		// There are 44 drawable IDs in four groups of eleven (00 to 10), and their order here is
		// the order of the rows in the list.
		int[] headerImages = {
				R.drawable.hatchi_help_0_00,
				R.drawable.hatchi_help_0_01,
				R.drawable.hatchi_help_0_02,
				R.drawable.hatchi_help_0_03, 
				R.drawable.hatchi_help_0_04,
				R.drawable.hatchi_help_0_05, 
				R.drawable.hatchi_help_0_06, 
				R.drawable.hatchi_help_0_07, 
				R.drawable.hatchi_help_0_08, 
				R.drawable.hatchi_help_0_09, 
				R.drawable.hatchi_help_0_10, 
				R.drawable.hatchi_help_1_00, 
				R.drawable.hatchi_help_1_01, 
				R.drawable.hatchi_help_1_02,
				R.drawable.hatchi_help_1_03, 
				R.drawable.hatchi_help_1_04,
				R.drawable.hatchi_help_1_05, 
				R.drawable.hatchi_help_1_06, 
				R.drawable.hatchi_help_1_07, 
				R.drawable.hatchi_help_1_08, 
				R.drawable.hatchi_help_1_09, 
				R.drawable.hatchi_help_1_10,
				R.drawable.hatchi_help_2_00, 
				R.drawable.hatchi_help_2_01, 
				R.drawable.hatchi_help_2_02, 
				R.drawable.hatchi_help_2_03,
				R.drawable.hatchi_help_2_04, 
				R.drawable.hatchi_help_2_05, 
				R.drawable.hatchi_help_2_06, 
				R.drawable.hatchi_help_2_07, 
				R.drawable.hatchi_help_2_08, 
				R.drawable.hatchi_help_2_09, 
				R.drawable.hatchi_help_2_10, 
				R.drawable.hatchi_help_3_00, 
				R.drawable.hatchi_help_3_01, 
				R.drawable.hatchi_help_3_02,
				R.drawable.hatchi_help_3_03,
				R.drawable.hatchi_help_3_04, 
				R.drawable.hatchi_help_3_05, 
				R.drawable.hatchi_help_3_06,
				R.drawable.hatchi_help_3_07, 
				R.drawable.hatchi_help_3_08, 
				R.drawable.hatchi_help_3_09, 
				R.drawable.hatchi_help_3_10
				
		};
		// Each row is a map with a single entry whose "help_img" value is the resource ID written
		// as a decimal string; SimpleAdapter parses such a string back to an integer and sets it
		// as the ImageView's image resource.
		List<HashMap<String,String>> aList = new ArrayList<HashMap<String,String>>();
		for(int i =0;i < headerImages.length; i++){
			HashMap<String, String> hm = new HashMap<String,String>();
			hm.put("help_img", Integer.toString(headerImages[i]));
			aList.add(hm);
		}
		// from and to are paired by index, so the "help_img" value is bound to helpItemImageView
		// in each row.
		String[] from = { "help_img"};

		int[] to = {R.id.helpItemImageView};			//Get views ids of help_list_item.xml 
		SimpleAdapter adapter = new SimpleAdapter(getBaseContext(), aList, R.layout.help_list_item, from, to);
		helpList.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();

		// The session key comes from the app's Build helper, and this start must be paired with
		// onEndSession in onStop.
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
