/*
 * Shows the pets stored in the wild-life table one page at a time, with name, gender and trait
 * text and an animated SanctuaryView_2 that reads this class's static petType, petState and _index
 * fields when it draws. onCreate loads every row into four parallel lists, and the back and
 * forward buttons move a 1-based page counter over them, refreshing the text and the shared
 * statics together. While the activity is resumed, a Timer flips _index between 1 and 2, and a
 * main-thread Handler sets the view's MOVEMENT offset and redraws it. The Twitter and Facebook
 * buttons post a message built from the current pet name, first going through a login step when
 * not yet authenticated.
 */
package com.garmerio.hatchilib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.garmerio.hatchilib.PrepareRequestTokenActivity.MainCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import twitter4j.TwitterException;

public class SanctuaryActivity_2 extends FragmentActivity implements FacebookUnauthenticatedDialogFragment.FacebookLoginClickedListener,FacebookApiWrapper.FacebookLoginListener  {
	private ImageView backButton, forwardButton, twitterButton, facebookButton;
	private Context mContext;
    private FacebookApiWrapper facebookWrapper;
	private TextView name, gender, trait, nameTitle, genderTitle, traitTitle, pageNo;
	private Timer _timer;
	private PetAnimation petAnimation;
	private SanctuaryView_2 sanctuaryView;
	private LinearLayout wildContainer;
	/**
	 * Parallel lists filled row by row in onCreate; the same index in each list gives one pet's
	 * values.
	 */
	private ArrayList<String> mNames, mPetTypes, mGenders, mTraits;
	/**
	 * Static so SanctuaryView_2 can read it in onDraw; holds the type of the page on screen and is
	 * part of the frame bitmap name.
	 */
	public static String petType = "";
	public static int petState = 0;
	private Typeface mFont;
	private DbHelper dbHelper;
	/**
	 * Column names in the order the four lists are filled; onCreate looks each one up by name in
	 * the cursor.
	 */
	private String [] mColumns= {"petName", "pet_type_db", "gender_db", "trait"};
	/**
	 * minCount is the 1-based page number on screen, starting at 1, so the list index is
	 * minCount-1; maxCount is the row count, set once in onCreate.
	 */
	private int minCount=1,maxCount;
	/**
	 * Animation frame number read by SanctuaryView_2; it starts at 0, then TickClass alternates it
	 * between 2 and 1.
	 */
	public static int _index = 0;
	/**
	 * Timer period in milliseconds between frame flips.
	 */
	private int ANIMATION_SPEED =700;
	private static final int DIALOG_EDIT_TWEET = 10;
	private static final int DIALOG_PLEASEWAIT = 12;
	Dialog addDialog;
	EditText tweetEditText;
	/**
	 * Text put into the tweet editor whenever the dialog is shown; it is set from getTweetMsg just
	 * before showDialog.
	 */
	String tweetText = "";
    /**
     * Set from the BACK_TO_WELCOME intent extra and read in onBackPressed.
     */
    private boolean isShowWelcomeScreenOnBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sanctuary);
		twitterButton = (ImageView) findViewById(R.id.twitter);
        facebookButton	= (ImageView) findViewById(R.id.facebook);

        // The wrapper is created before the try block, so the lifecycle forwards below always have
        // an instance even if loading fails.
        facebookWrapper = new FacebookApiWrapper();
        facebookWrapper.initialiseFb(savedInstanceState,this);

        Bundle extras = getIntent().getExtras();
        if(extras != null)
            isShowWelcomeScreenOnBack = extras.getBoolean("BACK_TO_WELCOME");

		try {
			mContext = this;
			// init must run before the query because it creates dbHelper, the lists and the views
			// that the rest of this block uses.
			init();
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			// Rows come back newest first, by _ID descending, so page 1 is the most recently
			// stored pet.
			Cursor cursor = db.query("petWildLifeDetails_db",mColumns,null, null, null, null, "_ID DESC");
			startManagingCursor(cursor);
			while(cursor.moveToNext())
			{
				mNames.add(cursor.getString(cursor.getColumnIndex(mColumns[0])));
				mPetTypes.add(cursor.getString(cursor.getColumnIndex(mColumns[1])));
				mGenders.add(cursor.getString(cursor.getColumnIndex(mColumns[2])));
				mTraits.add(cursor.getString(cursor.getColumnIndex(mColumns[3])));
			}
			// With no rows, maxCount is 0 and fillDetails below throws on the empty lists; the
			// catch only prints the trace, so the remaining steps, including adding the view, are
			// skipped.
			maxCount = cursor.getCount();
			stopManagingCursor(cursor);
			cursor.close();
			db.close();				

			fillDetails(minCount-1);
			pageNo.setText(String.valueOf(minCount) + " / " + String.valueOf(maxCount));
			// Publishes the first page's type and state for SanctuaryView_2, which reads them on
			// its next draw.
			petType = mPetTypes.get(minCount -1);
			petState = MainActivity.getPetState(petType);
			wildContainer.addView(sanctuaryView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Moves only while above page 1; the text, counter and statics change together,
				// then invalidate redraws the pet with the new type.
				if(minCount >1)
				{
					minCount = minCount - 1;
					fillDetails(minCount-1);
					pageNo.setText(String.valueOf(minCount) + " / " + String.valueOf(maxCount));
					petType = mPetTypes.get(minCount -1);
					petState = MainActivity.getPetState(petType);
					sanctuaryView.invalidate();
				}
			}
		});

		forwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at maxCount, so with 3 rows the pages run from 1 / 3 to 3 / 3.
				if(minCount <maxCount)
				{
					minCount = minCount + 1;
					fillDetails(minCount-1);
					pageNo.setText(String.valueOf(minCount) + " / " + String.valueOf(maxCount));
					petType = mPetTypes.get(minCount -1);
					petState = MainActivity.getPetState(petType);
					sanctuaryView.invalidate();
				}	
			}
		});

		twitterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tweetText = getTweetMsg();
				showDialog(DIALOG_EDIT_TWEET);
			}
		});

        facebookButton.setOnClickListener(FBshareListener);
		// Registers a static callback so that PrepareRequestTokenActivity can call this activity's
		// sendTweet after a Twitter login; the type marks the request as coming from the
		// sanctuary.
		PrepareRequestTokenActivity.setMainCallback(mainCallbacks);
		PrepareRequestTokenActivity.setType(PrepareRequestTokenActivity.TYPE_SANCTUARY);
	}


    @Override
    public void onBackPressed() {
        // When started with BACK_TO_WELCOME, back opens WelcomeScreen and closes this activity
        // instead of returning to the previous one.
        if(isShowWelcomeScreenOnBack)
        {
            startActivity(new Intent(this,WelcomeScreen.class));
            finish();
        }
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        facebookWrapper.onResume();
        // The clock runs only between onResume and onPause, so no frames tick while the screen is
        // hidden.
        startClocks();
    }

    @Override
    protected void onPause() {
        super.onPause();
        facebookWrapper.onPause();
        stopClocks();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        facebookWrapper.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        facebookWrapper.onDestroy();
    }

    private void startClocks(){
		// A fresh Timer is made on each resume because a cancelled Timer cannot be scheduled
		// again; the first tick fires at once, then every ANIMATION_SPEED ms.
		_timer = new Timer();
		_timer.schedule(new TickClass(), 0,ANIMATION_SPEED);
	}

	private void stopClocks(){
		_timer.cancel();
	}

	private void init(){
		mFont = Typeface.createFromAsset(getAssets(),"KappluschEF.otf");
		dbHelper = DbHelper.getInstance(mContext);
		// The view is created here but added to wildContainer only after onCreate has loaded the
		// data.
		sanctuaryView = new SanctuaryView_2(mContext);
		petAnimation = new PetAnimation();
		mNames = new ArrayList<String>();
		mGenders = new ArrayList<String>();
		mTraits = new ArrayList<String>();
		mPetTypes = new ArrayList<String>();
		wildContainer =(LinearLayout) findViewById(R.id.wildContainer);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Extra text scale for 120 and 160 dpi screens; any other density keeps 1.0.
		float fac=1.0f;
		if(metrics.densityDpi==120) fac=1.6f;
		if(metrics.densityDpi==160) fac=1.45f;
		nameTitle = (TextView)findViewById(R.id.nameTitle);
		genderTitle = (TextView)findViewById(R.id.genderTitle);
		traitTitle = (TextView)findViewById(R.id.traitTitle);
		name = (TextView)findViewById(R.id.name);
		gender = (TextView)findViewById(R.id.gender);
		trait = (TextView)findViewById(R.id.trait);
		backButton = (ImageView)findViewById(R.id.backButton);
		forwardButton = (ImageView)findViewById(R.id.forwardButton);
		pageNo = (TextView)findViewById(R.id.pageNo);

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		nameTitle.setTypeface(mFont);
		genderTitle.setTypeface(mFont);
		traitTitle.setTypeface(mFont);
		name.setTypeface(mFont);
		gender.setTypeface(mFont);
		trait.setTypeface(mFont);
		nameTitle.setTextColor(Color.BLACK);
		genderTitle.setTextColor(Color.BLACK);
		traitTitle.setTextColor(Color.BLACK);
		name.setTextColor(Color.BLACK);
		gender.setTextColor(Color.BLACK);
		trait.setTextColor(Color.BLACK);
		pageNo.setTextColor(Color.BLACK);
		// width/25 uses integer division, so a 480-pixel-wide screen at 160 dpi gives 19 * 1.45 =
		// 27.55 sp.
		pageNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, (width/25)*fac);
		pageNo.setTypeface(mFont);
		// getTextSize returns pixels while setTextSize(float) takes sp, so these lines multiply
		// the pixel size just set by 1.3 and apply the result as sp.
		if(metrics.densityDpi==120) pageNo.setTextSize(pageNo.getTextSize()*1.3f);
		if(metrics.densityDpi==160) pageNo.setTextSize(pageNo.getTextSize()*1.3f);
	}

	/**
	 * Copies one row's name, gender and trait into the text views; value is a 0-based list index
	 * and must be below the list size.
	 */
	private void fillDetails(int value)
	{
		name.setText(mNames.get(value));
		gender.setText(mGenders.get(value));
		trait.setText(mTraits.get(value));
	}

    /**
     * Created in init on the main thread, so its messages run there and may touch the view, while
     * TickClass sends from the timer thread.
     */
    private class PetAnimation extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Frame 1 draws the eyes at their base height and frame 2 shifts them 13 pixels down,
			// so the eyes bob in step with the body frames.
			if (_index == 1)
				SanctuaryView_2.MOVEMENT = 0;
			else
				SanctuaryView_2.MOVEMENT = 13;

			sanctuaryView.invalidate();
		}
	}

	private class TickClass extends TimerTask
    {
		@Override
		public void run() {
			// Starting from 0, the sequence is 2, 1, 2, 1 and so on; the message carries the
			// value, but handleMessage reads the static field instead.
			_index = (_index == 2) ? 1 : 2;
			petAnimation.sendEmptyMessage(_index);
		}
	}

    @Override
    public void onStart() {
        super.onStart();
        facebookWrapper.onStart();
        // Starts an analytics session for the visible period; onStop ends it.
        FlurryAgent.onStartSession(this, Build.getFlurryKey(this));
    }


    @Override
    public void onStop() {
        super.onStop();
        facebookWrapper.onStop();
        FlurryAgent.onEndSession(this);
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_EDIT_TWEET:
			LayoutInflater li;
			LinearLayout ll = null;
			String infService = Context.LAYOUT_INFLATER_SERVICE;
			li = (LayoutInflater) getSystemService(infService);
			// The editor layout is inflated into a new LinearLayout so its EditText can be found
			// and kept in tweetEditText for the send step.
			ll = new LinearLayout(this);
			li.inflate(R.layout.edit_tweet, ll, true);					
			tweetEditText = (EditText)ll.findViewById(R.id.edit_text);
			tweetEditText.setText(tweetText);
			// Places the cursor a fixed number of characters before the end of the text.
			tweetEditText.setSelection(tweetText.length() - 37);
			AlertDialog.Builder dialog1 = new AlertDialog.Builder(this)

			.setPositiveButton("Send tweet...", tweetListener)
			.setNegativeButton("Cancel", clearButtons)
			.setOnCancelListener(clearButtonsCancel)
			.setView(ll);
			addDialog = dialog1.create();
			dialog = addDialog;		
			break;

		// Id 11 builds an error dialog saying the server could not be reached.
		case 11:
			// error dialog
			AlertDialog.Builder dialog2 = new AlertDialog.Builder(this)
			.setPositiveButton(android.R.string.ok, null)
			.setTitle(getString(R.string.Sorry))
			.setMessage(getString(R.string.Server_unreachable));
			addDialog = dialog2.create();
			dialog = addDialog;			
			break;

		// A message-only dialog with no buttons.
		case DIALOG_PLEASEWAIT:
			AlertDialog.Builder dialog3 = new AlertDialog.Builder(this)
			.setMessage(getString(R.string.Pleasewait)+"...");
			dialog = dialog3.create();
			break;

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		// Runs before every show and refreshes the editor with the latest tweetText, because the
		// created dialog keeps its old contents.
		switch(id) {
		case DIALOG_EDIT_TWEET:
			tweetEditText.setText(tweetText);
			tweetEditText.setSelection(tweetText.length() - 29);

			break;
		}
	}


	private String getTweetMsg() {
		// twitter_sanc_msg is a format string that takes the current pet name.
		return String.format(getString(R.string.twitter_sanc_msg), name.getText());
	}

	/**
	 * No-op listeners; Cancel and back simply close the dialog.
	 */
	DialogInterface.OnClickListener clearButtons = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	DialogInterface.OnCancelListener clearButtonsCancel = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
		}
	};

	DialogInterface.OnClickListener tweetListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SanctuaryActivity_2.this);
			// Only the positive button sends; the login check runs in doInBackground, and the
			// result is handled in onPostExecute on the main thread, where the activity is started
			// or the tweet sent.
			if (which == DialogInterface.BUTTON_POSITIVE) {

				new AsyncTask<SharedPreferences, Object, Boolean>(){
					@Override
					protected Boolean doInBackground(SharedPreferences... params) {
						return TwitterUtils.isAuthenticated(params[0]);
					}

					@Override
					protected void onPostExecute(Boolean isAuthenticated) {
						if (isAuthenticated)
						{
							sendTweet();
						} else {
							// If not yet logged in, the edited text goes to
							// PrepareRequestTokenActivity as tweet_msg, and that activity can
							// later call sendTweet back through mainCallbacks.
							Intent i = new Intent(getApplicationContext(), PrepareRequestTokenActivity.class);
							i.putExtra("tweet_msg", tweetEditText.getText().toString());
							startActivity(i);
						}
					}
				}.execute(prefs);
			}
		}
	};

	public void sendTweet()
	{
		// The screenshot is taken on the calling thread. Sending then runs on a new thread and
		// attaches the file only if saving the screenshot succeeded.
		ScreenshotTaker shotTaker = new ScreenshotTaker(this);
		final boolean savedPic = shotTaker.takeScreenshot();

		Thread t = new Thread() {
			public void run() {
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SanctuaryActivity_2.this);
				try {
					if(savedPic)
					{					
						File file = new File(ScreenshotTaker.getScreenshotPath());
						TwitterUtils.sendTweet(prefs, tweetEditText.getText().toString(),file);	
					}
					else
						TwitterUtils.sendTweet(prefs, tweetEditText.getText().toString(),null);
					// Toasts are posted through mTwitterHandler so they appear on the main thread
					// rather than the worker thread.
					mTwitterHandler.post(mUpdateTwitterNotification);
				}catch (TwitterException ex) {
					Log.e("Hatchi", "Failed to send tweet, twitter exception ", ex);
					mTwitterHandler.post(mTwitterDisallowedNotification);
				}catch (Exception ex) {
					Log.e("Hatchi", "Failed to send tweet ", ex);
					mTwitterHandler.post(mTwitterFailedNotification);
				}
			};
		};
		t.start();
	}


	/**
	 * Created with the activity on the main thread, so runnables posted from the send thread run
	 * there.
	 */
	private final Handler mTwitterHandler = new Handler();

	final Runnable mUpdateTwitterNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(), getString(R.string.Tweet_sent)+" !", Toast.LENGTH_LONG).show();
			// Reports the finished Twitter post to MainActivity.
			MainActivity.completedPost(SanctuaryActivity_2.this, Constants.COMMAND_TWITTER);
		}
	};

	final Runnable mTwitterFailedNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(),  getString(R.string.no_tweet), Toast.LENGTH_LONG).show();
		}
	};

	final Runnable mTwitterDisallowedNotification = new Runnable() {
		public void run() {
			Toast.makeText(getBaseContext(),  getString(R.string.tweet_banned), Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Handed to PrepareRequestTokenActivity in onCreate; it forwards to this activity's sendTweet.
	 */
	MainCallbacks mainCallbacks = new MainCallbacks() {
		@Override
		public void sendTweet() {
			SanctuaryActivity_2.this.sendTweet();
		}
	};



    @Override
    public void onFacebookLoginClicked() {
        facebookWrapper.login(this);
    }

    @Override
    public void onLoggedIn() {
        // After a successful login, the share goes ahead without another tap.
        shareHatchiToNewsFeed();
    }

    View.OnClickListener FBshareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A logged-in user shares at once; otherwise the sign-in dialog is shown and sharing
            // waits for onLoggedIn.
            if (facebookWrapper.isAuthenticated())
                shareHatchiToNewsFeed();
            else
            {
                FacebookUnauthenticatedDialogFragment signInPage = new FacebookUnauthenticatedDialogFragment();
                signInPage.show(getSupportFragmentManager(), "");
            }
        }
    };

    private void shareHatchiToNewsFeed()
    {
        MainActivity.playSoundfromService(SanctuaryActivity_2.this, R.raw.select);
        // The image link comes from the static petType, so it matches the page on screen when the
        // button is tapped.
        String imageLink = MainActivity.getWildHatchiImageLink(petType);


        // Uses the same message format as the tweet; on success the post is reported to
        // MainActivity with the Facebook command.
        facebookWrapper.shareReleasedHatchiToFacebook(
                String.format(getResources().getString(R.string.twitter_sanc_msg),name.getText().toString()),
                imageLink,name.getText().toString(),new OnPostedToFacebookFeedListener() {
                    @Override
                    public void onSuccessfullyPostedToFeed() {
                        MainActivity.completedPost(SanctuaryActivity_2.this, Constants.COMMAND_FACEBOOK_POST);
                    }
                });

    }

    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the Facebook login flow started by the wrapper can finish.
        facebookWrapper.onActivityResult(requestCode, resultCode, data);
    }

}
