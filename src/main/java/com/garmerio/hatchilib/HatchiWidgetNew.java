/*
 * Drives a home-screen widget for the current hatchi. Each redraw builds a RemoteViews with the
 * pet image, six stat bars, a status LED and two switches, then pushes it to every placed instance
 * of this provider. Broadcasts reach onReceive, which passes the standard widget actions to the
 * base class. When a switch tap carries an "action" extra, it toggles sleep or the animate
 * preference. For heartbeat, refresh and tap intents it then calls onUpdate, which redraws and
 * starts HeartService. Static fields keep two half-size pet frames, and the looks they were drawn
 * from, across receiver instances, so a frame is only re-rendered when that look changed.
 */
package com.garmerio.hatchilib;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * As a broadcast receiver this object may only last for one onReceive, so anything that must
 * survive between redraws is kept in static fields.
 */
public class HatchiWidgetNew extends AppWidgetProvider {
	

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Log.e(TAG,"is enabled");
	}

	public enum INTENT_OF
	{
		I_SERVICE,
		I_BROADCAST,
		I_ACTIVITY
	}
	
    /**
     * Converts the provider's minimum size into pixels. The minimum becomes a cell count at 74 per
     * cell, then each cell gets an orientation-specific size in dp, scaled by screen density and
     * rounded to nearest. The result is written into ret, which is also returned, so callers can
     * reuse one Point.
     */
    public static Point getAppWidgetPixelSize( AppWidgetProviderInfo appWidgetInfo, Context context,
    		Point ret )
    {
        // Calculate the number of cells in the X and Y directions.
    	int CELL_WIDTH = 74;	// pixels to a cell
    	int CELL_HEIGHT = 74;	// pixels to a cell
    	
        // Adding 2 before the integer division lets a minimum just under a multiple of 74 count as
        // the full cell: minWidth 146 gives 148/74 = 2 cells and minHeight 72 gives 74/74 = 1,
        // while a minimum below 72 gives 0 cells and so a zero size.
        int xCells = (appWidgetInfo.minWidth + 2) / CELL_WIDTH;
        int yCells = (appWidgetInfo.minHeight + 2) / CELL_HEIGHT;
        
        // Get metrics for conversion from dp to px.
        float density = context.getResources().getDisplayMetrics().density;
        
        switch( context.getResources().getConfiguration().orientation )
        {
        	case Configuration.ORIENTATION_PORTRAIT:
        	{
            	int CELL_DP_WIDTH = 80;
            	int CELL_DP_HEIGHT = 100;
        		
                // Portrait example at density 1.5 with 2 x 1 cells: x = 2*80*1.5 + 0.5 = 240.5,
                // truncated to 240, and y = 1*100*1.5 + 0.5, truncated to 150.
                ret.x = (int) ((xCells * CELL_DP_WIDTH * density) + 0.5f);
                ret.y = (int) ((yCells * CELL_DP_HEIGHT * density) + 0.5f);
                break;
        	}
        	case Configuration.ORIENTATION_LANDSCAPE:
        	{
        		int CELL_DP_WIDTH = 106;
        		int CELL_DP_HEIGHT = 74;
        		
                // Landscape uses wider, shorter cells: the same 2 x 1 widget at density 1.5 gives
                // 2*106*1.5 = 318 by 1*74*1.5 = 111 pixels.
                ret.x = (int) ((xCells * CELL_DP_WIDTH * density) + 0.5f);
                ret.y = (int) ((yCells * CELL_DP_HEIGHT * density) + 0.5f);
                break;
        	}
        	default:
        		// Any other orientation value, such as undefined, throws, and the exception
        		// reaches whichever redraw called this.
        		throw new IllegalStateException("orientation");
        }
        
        return ret;
    }
    
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// The base class turns the standard widget actions into calls to onUpdate, onEnabled,
		// onDeleted and the like, so those run before the custom handling below.
		super.onReceive(context, intent);
		
		// The hatchi list is loaded afresh on every broadcast, so changes saved elsewhere are seen
		// here.
		Hatchis mHatchis = new Hatchis(context);
        
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
        		new ComponentName(context, HatchiWidgetNew.class));  
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        // Adding the first widget and removing the last one are both reported to the app as the
        // same install event broadcast.
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_ENABLED) ||
        		intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        {
        	Intent intent4 = new Intent("com.garmerio.hatchi.WIDGET_ACTION");
			intent4.putExtra("ACTION_TYPE", Constants.ACTION_WIDGET_INSTALLEVENT);
			context.sendBroadcast(intent4);
        }
        
        
	        Bundle extras = intent.getExtras();
	        
	        // Intents without extras are only redrawn when they carry the heartbeat or refresh
	        // action; other extra-less actions stop here.
	        if (extras == null)
	        {
	        	if (intent.getAction().equals("com.garmerio.hatchi.WIDGET_HEARTBEAT")){
					onUpdate(context, appWidgetManager, appWidgetIds);
				}else if (intent.getAction().equals("com.garmerio.hatchi.WIDGET_REFRESH")){
					onUpdate(context, appWidgetManager, appWidgetIds);
				}
	        }
	        else
	        {
	        	// Any intent that has extras ends in a redraw below, whether or not it carries a
	        	// recognised command.
	        	String command =  intent.getExtras().getString("action");
	        	// The switches act on the current hatchi; with none, the tap only redraws.
	        	if (command != null && mHatchis.getCurrentHatchi() != null)
	        	{
	        		if (command.equals(LIGHTS_FLAG))
	        		{
	        			// The tap sound plays before the dead check, so tapping for a dead hatchi
	        			// still clicks and then shows the toast.
	        			playSound(context, R.raw.select);
	        			boolean isAsleep = mHatchis.getCurrentHatchi().mIsSleeping;
	        			boolean isDead = !mHatchis.getCurrentHatchi().mIsAlive;
	        			String name = mHatchis.getCurrentHatchi().mName;
	        			prefs.edit();
	        			
	        			if (!isDead){      
	        			
	        				Intent intent2 = new Intent("com.garmerio.hatchi.WIDGET_ACTION");
					    	// A sleeping pet is woken and the app is told the lights are on; an
					    	// awake pet is put to sleep with lights off. The list is saved before
					    	// the broadcast, so anything that reloads it after the broadcast sees
					    	// the new state.
					    	if (isAsleep)
					    	{
					    		intent2.putExtra("ACTION_TYPE", Constants.ACTION_WIDGET_LIGHTSON);
					    		mHatchis.getCurrentHatchi().mIsSleeping = false;
					    	}
					    	else
					    	{
					    		intent2.putExtra("ACTION_TYPE", Constants.ACTION_WIDGET_LIGHTSOFF);
					    		mHatchis.getCurrentHatchi().mIsSleeping = true;
					    	}
					    	
					    	mHatchis.saveHatchis();
					        context.sendBroadcast(intent2);
	        			}else
	        			{
					    	Toast.makeText(context, String.format( 
							    	context.getString(R.string._is_dead),
							    	name ), Toast.LENGTH_LONG).show();	
					    	  	
	        			}
	        		}else if (command.equals(ANIMATE_FLAG))
	        		{
	        			playSound(context, R.raw.select);
	        			// The preference is flipped and committed synchronously before
	        			// HeartService is told to start or stop, so the stored value already
	        			// matches when the service is called.
	        			boolean oldanimatestatus = prefs.getBoolean("animate_widget_pref", false);
	        			boolean isDead = !mHatchis.getCurrentHatchi().mIsAlive;
	        			String name = mHatchis.getCurrentHatchi().mName;
	        			
		        		SharedPreferences.Editor editor2 = prefs.edit();
		        		if (!isDead){
		        			if (oldanimatestatus)
		        			{
		        				editor2.putBoolean("animate_widget_pref", false);
		        				editor2.commit();
		        				HeartService.widgetAnimateStop(context);
		        				
		        			}else
		        			{
		        				editor2.putBoolean("animate_widget_pref", true);
		        				editor2.commit();
		        				HeartService.widgetAnimateStart(context);
		        			}
		        		}else
		        		{
		        			Toast.makeText(context, String.format( 
		        				    	context.getString(R.string._is_dead),
		        				    	name ), Toast.LENGTH_LONG).show();
		        		  }
	        		}
	        	}	        	
	        	onUpdate(context, appWidgetManager, appWidgetIds);
	        }

	}
	
	/**
	 * Keeps one shared player for widget taps. The previous player is released before a new one is
	 * made, so repeated taps never stack players. MediaPlayer.create returns null when the
	 * resource can't be played, and then nothing sounds.
	 */
	public void playSound(Context context, int sound)
	{
		if (mp != null)
			mp.release();
		mp = MediaPlayer.create(context, sound);
		if (mp != null)
		{
			mp.setVolume(getAppVolumeUnmixed(context), getAppVolumeUnmixed(context));
			
			mp.start();
		}
	
	
	}
	/**
	 * Works like playSound but with its own player, so a sound started through this path and a tap
	 * sound don't cut each other off.
	 */
	public void playSoundfromService(Context context, int sound)
	{
		if (mp2 != null)
			mp2.release();
		mp2 = MediaPlayer.create(context, sound);
		if (mp2 != null)
		{
			mp2.setVolume(getAppVolumeUnmixed(context), getAppVolumeUnmixed(context));
			
			mp2.start();
		}
	
	
	}
	/**
	 * Maps the stored VOLUME setting onto MediaPlayer's 0 to 1 gain in steps of 1/16: the default
	 * 12 gives 0.75 and 16 gives 1.0.
	 */
	static float getAppVolumeUnmixed(Context c)
	{

		return 0.0625f * PreferenceManager.getDefaultSharedPreferences(c).getInt("VOLUME", 12);
	}
	

	/**
	 * Static so a player outlives the receiver instance that started it and can be released by the
	 * next one.
	 */
	static MediaPlayer mp	= null;
	static MediaPlayer mp2 = null;
	
    /**
     * Redraws every placed instance through updateWidget, which looks the ids up again rather than
     * using the ones passed in, then starts HeartService. Starting a service that is already
     * running only delivers another start command.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        // Build the intent to call the service
        Intent intent = new Intent(context,
                UpdateService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                                appWidgetIds);

        // Update the widgets
        updateWidget(intent, context);
        
        
        context.startService(new Intent(context, HeartService.class));
    }
    
    /**
     * On each start it finds the placed instances of this widget and returns early when there are
     * none. Otherwise it computes a pixel size from widget info once per instance into one reused
     * Point. onBind returns null, so the service can be started but not bound.
     */
    public static class UpdateService extends Service {

        @Override
        public void onStart(Intent intent, int startId) {
        	super.onStart(intent, startId);
        	
                AppWidgetManager appWidgetManager = AppWidgetManager
                .getInstance(this);
        
    			int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
    					new ComponentName(this, HatchiWidgetNew.class));  
	    		if ( (appWidgetIds == null) || (appWidgetIds.length < 1) ) {
	    			appWidgetIds = appWidgetManager.getAppWidgetIds(
	    					new ComponentName(this, HatchiWidgetNew.class));  
    			if (appWidgetIds == null || appWidgetIds.length < 1)
    				return;
    		}

	    	Point widgetDim = new Point();
	    	
	    	for ( int i=0; i < appWidgetIds.length; i++ )
	    	{
	    		AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetIds[0]);
	    		getAppWidgetPixelSize(widgetInfo, getApplicationContext(), widgetDim);
	    	}	    
        }
        
        

        @Override
        public IBinder onBind(Intent intent) {
                return null;
        }
    }
    
    
    @Override
    public void onDeleted(Context context, int[] appWidgetIds){
    	super.onDeleted(context, appWidgetIds);
    	try{
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        	
			boolean oldanimatestatus = prefs.getBoolean("animate_widget_pref", false);
	        	
	    	SharedPreferences.Editor editor2 = prefs.edit();

	    	// Only when animation was on is it stopped and the preference cleared, so deleting one
	    	// of several widgets also stops animation for the rest. Any failure is printed and
	    	// swallowed, so the deletion callback itself never throws.
	    	if (oldanimatestatus)
	    	{
	    		HeartService.widgetAnimateStop(context);
		        editor2.putBoolean("animate_widget_pref", false);
		        editor2.commit();
	    	}
	    	
    	}catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * vd describes the pet's look in the current redraw, and vdbuf1 and vdbuf2 hold the looks each
     * cached frame was drawn from. Comparing vd with a buffer's description decides whether that
     * frame must be re-rendered.
     */
    static ViewDescription vd = new ViewDescription();
    static ViewDescription vdbuf1 = new ViewDescription();
    static ViewDescription vdbuf2 = new ViewDescription();
    
	static long buffer1confa;
	static int buffer1confb;
	static long buffer2confa;
	static int buffer2confb;

	/**
	 * The two cached half-size pet frames, shown alternately. Each is recycled just before it is
	 * replaced, so an old Bitmap must not be used after that.
	 */
	static Bitmap buffer1 = null;
	static Bitmap buffer2 = null;
    
	
	static boolean firstTime = true;
	/**
	 * Rebuilt on every call; the static field only holds the most recent views.
	 */
	static RemoteViews updateViews;
    /**
     * Builds the full view for one instance. With a current hatchi it fills the pet frame, stat
     * bars, lights image and LED; without one, only the switches are set. In free play (a
     * free-to-play build not yet purchased) the bars are blank, the lights image shows off, and
     * the lights switch gets no tap action.
     */
    public RemoteViews buildUpdate( Context context, int appWidgetId, Point widgetDim){

    	Hatchis mHatchis = new Hatchis(context);
    	
		boolean freeplay = false;
		
		if (Build.FREE_TO_PLAY(context))
		{
			if (!MainActivity.hasPurchased(context))
			{
				freeplay = true;
			}
		}
		boolean forceRedraw = false;
    	if (firstTime)
    	{
    		firstTime = false;
    	}
    	
    	updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_new);

    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    	if (mHatchis.getCurrentHatchi() != null)
    	{
	    	boolean lights = mHatchis.getCurrentHatchi().mIsSleeping;

	    	int hunger =  mHatchis.getCurrentHatchi().mHunger;
	    	int happy = mHatchis.getCurrentHatchi().mHappy;
	    	int energy = mHatchis.getCurrentHatchi().mEnergy;
	    	int hygiene = mHatchis.getCurrentHatchi().mHygiene;
	    	int smarts = mHatchis.getCurrentHatchi().mSmarts;
	    	int active = mHatchis.getCurrentHatchi().mActive;

	    	boolean isSick = mHatchis.getCurrentHatchi().mIsSick;
	    	boolean isPoopy = mHatchis.getCurrentHatchi().mIsPood;
	    	boolean isDead = !mHatchis.getCurrentHatchi().mIsAlive;
	    	boolean isSmelly = false;
	    	
	    	int smellyMetric = Constants.kMinHygieneToSmell; //(if hygiene is less than this value, it's smelly)
	    	
	    	if (hygiene < smellyMetric)
	    		isSmelly = true;
	    	
	    	String name = mHatchis.getCurrentHatchi().mName;
	    	boolean isEgg = mHatchis.getCurrentHatchi().mIsEgg;
	    	String petType = mHatchis.getCurrentHatchi().mType;
	    	boolean isPurchased = MainActivity.hasPurchased(context);
	    	
	    	vd.set(isSick, isDead, isSmelly, isPoopy, isEgg, lights, name, petType, isPurchased);
    	  
	    	// Alternate between the two cached frames; each is only redrawn when the pet's look changed
	    	PetViewForWidgetNew.animPos = !PetViewForWidgetNew.animPos;
	        	
	        	// animPos flips on every call, so successive redraws use buffer1, buffer2, buffer1
	        	// and so on; both buffers are shared by all widget instances.
	        	if (PetViewForWidgetNew.animPos)
	        	{
		        	if ((!vd.compare(vdbuf1)) || (forceRedraw)){
		        		if (buffer1 != null)
		        			buffer1.recycle();
			    		Bitmap tmpBitmap = Wibble.getBitmap(context, appWidgetId, widgetDim);
			    		// The rendered frame is halved in each dimension with no filtering, so 240
			    		// x 150 becomes 120 x 75, and the full-size temporary is recycled at once.
			    		buffer1 = Bitmap.createScaledBitmap(tmpBitmap, tmpBitmap.getWidth()/2, tmpBitmap.getHeight()/2, false);
			    		tmpBitmap.recycle();
		        		// The look is stored only after the frame is drawn, so the next call with
		        		// an unchanged look reuses this bitmap.
		        		vdbuf1.set(isSick, isDead, isSmelly, isPoopy, isEgg, lights, name, petType, isPurchased);
		        	}
		        	updateViews.setImageViewBitmap(R.id.petWidget,buffer1);
	        	}
	        	else
	        	{
		        	if ((!vd.compare(vdbuf2)) || (forceRedraw)){
		        		if (buffer2 != null)
		        			buffer2.recycle();
			    		Bitmap tmpBitmap = Wibble.getBitmap(context, appWidgetId, widgetDim);
			    		buffer2 = Bitmap.createScaledBitmap(tmpBitmap, tmpBitmap.getWidth()/2, tmpBitmap.getHeight()/2, false);
			    		tmpBitmap.recycle();
			    		vdbuf2.set(isSick, isDead, isSmelly, isPoopy, isEgg, lights, name, petType, isPurchased);
		        	}
		        	updateViews.setImageViewBitmap(R.id.petWidget,buffer2);
	        	}
    		// Tapping the pet opens WelcomeScreen with COMMAND 9 in an unpurchased free-to-play
    		// build and 0 otherwise.
    		Intent intent = new Intent(context.getApplicationContext(), WelcomeScreen.class);
        	if (Build.FREE_TO_PLAY(context))
        	{
        		if (!MainActivity.hasPurchased(context))
        		{
		        	intent.putExtra("COMMAND", 9);
        		}
        		else
        		{
        			intent.putExtra("COMMAND", 0);

        		}
            }
        	else
        	{
	        	intent.putExtra("COMMAND", 0);
        	}
        	// With request code 0 and no flags, a matching PendingIntent that already exists is
        	// returned unchanged, because extras take no part in the match; its COMMAND is the one
        	// set when it was first made.
        	PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
	        updateViews.setOnClickPendingIntent(R.id.petWidget, pendingIntent);
		        	if (freeplay)
		        	{
		        		// Bars run from 0 to 100 and the stats are passed through unscaled; in
		        		// free play all six read 0.
		        		updateViews.setProgressBar(R.id.hungerBar, 100, 0, false);
		        		updateViews.setProgressBar(R.id.hygieneBar, 100, 0, false);
		        		updateViews.setProgressBar(R.id.energyBar, 100, 0, false);
		        		updateViews.setProgressBar(R.id.happyBar, 100, 0, false);
		        		updateViews.setProgressBar(R.id.smartsBar, 100, 0, false);
		        		updateViews.setProgressBar(R.id.activeBar, 100, 0, false);	        	
		        	}
		        	else
		        	{
		        		updateViews.setProgressBar(R.id.hungerBar, 100, hunger, false);
		        		updateViews.setProgressBar(R.id.hygieneBar, 100, hygiene, false);
		        		updateViews.setProgressBar(R.id.energyBar, 100, energy, false);
		        		updateViews.setProgressBar(R.id.happyBar, 100, happy, false);
		        		updateViews.setProgressBar(R.id.smartsBar, 100, smarts, false);
		        		updateViews.setProgressBar(R.id.activeBar, 100, active, false);        		
		        	}
	        	
	        	
	        	// The lights image shows on only while the pet sleeps and not in free play.
	        	if (lights && !freeplay)
		        	updateViews.setImageViewResource(R.id.lightSwitch, R.drawable.button_light_on);
	        	else
		        	updateViews.setImageViewResource(R.id.lightSwitch, R.drawable.button_light_off);
	        	// A dead hatchi gets the red LED and the dead image; a living one gets green and
	        	// the alive image.
	        	if (isDead)
	        	{
	                updateViews.setImageViewResource(R.id.led,R.drawable.led_red);
	        		updateViews.setImageViewResource(R.id.imageView5, R.drawable.dead);
	            	
	        	}
	        	else
	        	{
	                updateViews.setImageViewResource(R.id.led, R.drawable.led_green);
	                updateViews.setImageViewResource(R.id.imageView5, R.drawable.alive);
	        	}
	    	}
    	
    	boolean showanimateswitch = prefs.getBoolean("animate_widget_pref", false);
    	if (showanimateswitch)
    	{
    	}
    	// The animate switch always shows its "off" image
    	updateViews.setImageViewResource(R.id.animateSwitch, R.drawable.button_twitter_off);
    	// lights switch
    	if (!freeplay)
    	{
	    	// The action string gives this PendingIntent an identity of its own, since extras
	    	// don't count when PendingIntents are matched. A non-null action is also needed
	    	// because onReceive calls getAction().equals. FLAG_CANCEL_CURRENT replaces any earlier
	    	// PendingIntent, so the extra is always current.
	    	Intent intent = new Intent(context.getApplicationContext(), HatchiWidgetNew.class);
	        intent.putExtra(ACTION_FLAG, LIGHTS_FLAG);
	        intent.setAction("dummy3");
	    	PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context.getApplicationContext(), 
		    		0,
		    		intent,
		    		PendingIntent.FLAG_CANCEL_CURRENT);
	    	updateViews.setOnClickPendingIntent(R.id.lightSwitch, pendingIntent3);
    	}
    	
        // animate switch
    	Intent intent3 = new Intent(context.getApplicationContext(), WelcomeScreen.class);
    	// The animate switch opens WelcomeScreen with COMMAND_TWITTER rather than sending a
    	// broadcast to this provider. REORDER_TO_FRONT brings an existing instance of that
    	// activity forward instead of stacking a new one.
    	intent3.putExtra(ACTION_FLAG, ANIMATE_FLAG);
        intent3.setAction("dummy4");
    	intent3.putExtra("COMMAND", Constants.COMMAND_TWITTER);
    	intent3.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    	PendingIntent pendingIntent2 = PendingIntent.getActivity(context.getApplicationContext(), 0, intent3, 0);
    	updateViews.setOnClickPendingIntent(R.id.animateSwitch, pendingIntent2);

    	
    	
        return updateViews;
    }

    
    /**
     * This is the extra key that onReceive reads as "action"; LIGHTS_FLAG and ANIMATE_FLAG are the
     * values it acts on.
     */
    private static final String ACTION_FLAG = "action";
    
    private static final String LIGHTS_FLAG = "lights";
    private static final String ANIMATE_FLAG = "animate";

    private static String TAG = HatchiWidgetNew.class.getName();
    
	/**
	 * Looks up every placed instance, computes a pixel size from the provider info, then builds
	 * and pushes a fresh view for each. It returns without drawing when no instance exists.
	 */
	private void updateWidget(Intent intent, Context context)
	{

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context, HatchiWidgetNew.class));
        
        if ( (appWidgetIds == null) || (appWidgetIds.length < 1) )
        {
            appWidgetIds = appWidgetManager.getAppWidgetIds(
                    new ComponentName(context, HatchiWidgetNew.class));
            
            if (appWidgetIds == null || appWidgetIds.length < 1)
            	return;
        }
        
    	Point ret = new Point();
    	for ( int i=0; i < appWidgetIds.length; i++ )
    	{
    		AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(appWidgetIds[0]);
    		getAppWidgetPixelSize(widgetInfo, context.getApplicationContext(), ret);

	        // buildUpdate advances the shared animation frame on each call, so several instances
	        // in one pass receive alternating frames.
	        RemoteViews updateViews = buildUpdate(context, appWidgetIds[i], ret);
		       appWidgetManager.updateAppWidget(appWidgetIds[i], updateViews);
    	}

	}

}
