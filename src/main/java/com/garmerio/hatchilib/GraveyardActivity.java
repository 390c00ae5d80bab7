/*
 * Shows a paged view of dead pets read from the petGraveDetails table, one grave per page.
 * onCreate first calls init to bind views and size fonts. It then reads every row, newest first,
 * into seven parallel lists, so that one index describes one grave. The back and forward listeners
 * move the one-based page counter minCount between 1 and maxCount and call fillDetails with
 * minCount - 1 to show that index. Each page change also rewrites the static petType, so other
 * code can read the type of the pet on screen.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class GraveyardActivity extends Activity {

	private Context mContext;
	private ArrayList<String> mStages;
	private ArrayList<String> mNames;
	private ArrayList<String> mGenders;
	private ArrayList<String> mTraits;
	private ArrayList<String> mPetTypes;
	private ArrayList<String> mDates;
	private ArrayList<Integer> mDaysAlive;
	/**
	 * onCreate reads columns by their position in this array (0 is the name, 8 is days alive), so
	 * reordering entries changes which list each column is stored in.
	 */
	private String[] mColumns = {"petName", "pet_type_db", "gender_db", "trait", "pet_stage_db", "day", "month", "year", "daysAlive"};
	
	private TextView doneText, pageNo;
	private TextView stageTitle, genderTitle, traitTitle, stage, gender, trait, rip;
	private TextView name, deadTitle, deathDate, age, dash;
	private RelativeLayout graveContainer;
	private Typeface mFont;
	/**
	 * Static, so it keeps the type of the last shown pet across instances and can be read without
	 * a reference to this activity.
	 */
	public static String petType = "";
	
	private ImageView feedbackButton, forwardButton, backButton;
	
	private DbHelper dbHelper;
	/**
	 * minCount is the one-based page being shown, not a lower bound. maxCount is set to the number
	 * of rows read from the table.
	 */
	private int maxCount, minCount = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.graveyard);
		mContext = this;
		
		// Must run before the query, because it creates the lists the loop fills and the dbHelper
		// used to open the database.
		init();
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Sorting by _ID descending puts the most recently inserted grave at index 0, which is
		// page 1.
		Cursor cursor = db.query("petGraveDetails", mColumns, null, null, null, null, "_ID DESC");//Get the details stored in DB 
		startManagingCursor(cursor);
		
		// Each pass appends to all seven lists, keeping them the same length so that one index
		// addresses one grave.
		while(cursor.moveToNext()) {
			mNames.add(cursor.getString(cursor.getColumnIndex(mColumns[0])));
			mPetTypes.add(cursor.getString(cursor.getColumnIndex(mColumns[1])));
			mGenders.add(cursor.getString(cursor.getColumnIndex(mColumns[2])));
			mTraits.add(cursor.getString(cursor.getColumnIndex(mColumns[3])));
			mStages.add(cursor.getString(cursor.getColumnIndex(mColumns[4])));
			
			mDaysAlive.add(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(mColumns[8]))));
			
			int dd = cursor.getInt(cursor.getColumnIndex(mColumns[5]));
			int mm = cursor.getInt(cursor.getColumnIndex(mColumns[6]));
			int yy = cursor.getInt(cursor.getColumnIndex(mColumns[7]));
			
			// The date is joined as day.month.year with no zero padding, so single-digit days and
			// months show as one digit.
			mDates.add(String.valueOf(dd) + "." + String.valueOf(mm) + "." + String.valueOf(yy));			
		}
		
		// The row count is read before the cursor is closed and becomes the last page number.
		maxCount = cursor.getCount();
		stopManagingCursor(cursor);
		cursor.close();
		db.close();
		
		fillDetails(minCount - 1);		
		pageNo.setText(String.valueOf(minCount) + " / " + String.valueOf(maxCount));
		petType = mPetTypes.get(minCount - 1);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at page 1, so the index passed to fillDetails never drops below 0.
				if(minCount > 1) {
					minCount --;
					fillDetails(minCount - 1);
					pageNo.setText(String.valueOf(minCount) + " / " + String.valueOf(maxCount));
					petType = mPetTypes.get(minCount - 1);
				}
			}
		});
		
		forwardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at the last page, so minCount - 1 stays a valid list index.
				if(minCount < maxCount) {
					minCount ++;
					fillDetails(minCount - 1);
					
					pageNo.setText(String.valueOf(minCount) + " / " + String.valueOf(maxCount));
					
					petType = mPetTypes.get(minCount - 1);
				}
			}
		});
		
		doneText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		feedbackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a plain-text send intent whose subject comes from Build.getEmailSubject.
				// The body appends the device maker, model, product, OS release and screen size in
				// pixels, in the form [widthxheight].
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	        	   
	        	String[]  aEmailList = {"support@app.example"};
	               emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
	        	   emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, Build.getEmailSubject(GraveyardActivity.this));
	        	   Display display = getWindowManager().getDefaultDisplay(); 
	               emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "\n\nSent from "+ android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL + " (" + android.os.Build.PRODUCT + ")\n"
	            		   +"v" + android.os.Build.VERSION.RELEASE+"  ["+display.getWidth()+"x"+display.getHeight()+"]");
	               
	               emailIntent.setType("text/plain");
	                 
	               GraveyardActivity.this.startActivity(emailIntent);
			}
		});			
	}
	
	/**
	 * Creates the font, the database helper and the empty lists, binds every view, and sizes the
	 * done and page texts from the screen width and density.
	 */
	private void init() {
		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");
		dbHelper = DbHelper.getInstance(getApplication());
		
		mStages = new ArrayList<String>();
		mGenders = new ArrayList<String>();
		mTraits = new ArrayList<String>();
		mPetTypes = new ArrayList<String>();
		mNames = new ArrayList<String>();
		mDates = new ArrayList<String>();
		mDaysAlive = new ArrayList<Integer>();
		
		graveContainer =(RelativeLayout)findViewById(R.id.graveContainer);
		stageTitle = (TextView)findViewById(R.id.stageTitle);
		genderTitle = (TextView)findViewById(R.id.genderTitle);
		traitTitle = (TextView)findViewById(R.id.traitTitle);
		
		stage = (TextView)findViewById(R.id.stage);
		gender = (TextView)findViewById(R.id.gender);
		trait = (TextView)findViewById(R.id.trait);
		rip = (TextView)findViewById(R.id.rip);
		name = (TextView)findViewById(R.id.name);
		deadTitle = (TextView)findViewById(R.id.dead);
		deathDate = (TextView)findViewById(R.id.death_date);
		age = (TextView)findViewById(R.id.age);
		dash = (TextView)findViewById(R.id.dash);
		
		feedbackButton = (ImageView)findViewById(R.id.feedback);
		backButton = (ImageView)findViewById(R.id.backButton);
		forwardButton = (ImageView)findViewById(R.id.forwardButton);
		doneText = (TextView)findViewById(R.id.done);
		
		pageNo = (TextView)findViewById(R.id.pageNo);
		
		Display display =	getWindowManager().getDefaultDisplay(); 
		int width = display.getWidth();	
	
		stageTitle.setTypeface(mFont);
		genderTitle.setTypeface(mFont);
		traitTitle.setTypeface(mFont);
		stage.setTypeface(mFont);
		gender.setTypeface(mFont);
		trait.setTypeface(mFont);
		rip.setTypeface(mFont);
		name.setTypeface(mFont);
		deadTitle.setTypeface(mFont);
		deathDate.setTypeface(mFont);
		age.setTypeface(mFont);
		dash.setTypeface(mFont);
			
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Enlarges text on denser-poor screens: 1.5 on low density, 1.3 on medium, and 1 on every
		// other density.
		float fac = 1f;
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW){
			fac = 1.5f;
		}
		else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
			fac = 1.3f;
		}		
		
		stageTitle.setTextColor(Color.BLACK);
		genderTitle.setTextColor(Color.BLACK);
		traitTitle.setTextColor(Color.BLACK);
		stage.setTextColor(Color.BLACK);
		gender.setTextColor(Color.BLACK);
		trait.setTextColor(Color.BLACK);
		
		// width/25 is integer division before scaling. A 480-pixel-wide medium-density screen
		// gives 19, times 1.3, which is 24.7 sp.
		doneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, width/25 * fac);
		pageNo.setTextColor(Color.BLACK);
		pageNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, width/25 * fac);
		
		doneText.setTypeface(mFont);
		pageNo.setTypeface(mFont);
	// getTextSize returns the current size in pixels, and the one-argument setTextSize reads its
	// value as sp. On low and medium density, done text therefore grows by 2.1 and the page number
	// by 1.3 on top of the size set above.
	if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW){
		doneText.setTextSize(doneText.getTextSize()*2.1f );
		pageNo.setTextSize(pageNo.getTextSize()*1.3f );
	}
	else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
		doneText.setTextSize(doneText.getTextSize()*2.1f );
		pageNo.setTextSize(pageNo.getTextSize()*1.3f );
	}
	}
	
	/**
	 * value is a zero-based index into the parallel lists and must be below maxCount.
	 */
	private void fillDetails(int value) {
		stage.setText(mStages.get(value));
		gender.setText(mGenders.get(value));
		trait.setText(mTraits.get(value));
		name.setText(mNames.get(value));
		deathDate.setText(mDates.get(value));
		
		// The AGED__DAYS format string receives the stored days-alive count as its argument.
		age.setText(String.format(getString(R.string.AGED__DAYS), mDaysAlive.get(value)));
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
	

}
