/*
 * Runs a background clock that ages every stored pet and raises its alerts, and holds the static
 * rules for weight and evolution. Each timer tick reloads the pets, then per live pet updates
 * sickness and death, decays stats on shared rate counters, handles pooping and evolution, and
 * saves; afterwards it advances the counters, counts down to a preference backup and may refresh
 * the widget. The static helpers each load and save their own Hatchis copy, so the tick saves
 * before calling them and reloads afterwards. Widget animation state, the handler and the screen
 * receiver are static and shared by every instance.
 */
package com.garmerio.hatchilib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.flurry.android.FlurryAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class HeartService extends Service
{
	public static int FIRST_HUNGER_NOTIFICATION = 0;
	public static int FIRST_HYGIENE_NOTIFICATION = 0;
	public static int FIRST_SICK_NOTIFICATION = 0;
	public static int FIRST_DEAD_NOTIFICATION = 0;
	// Tick interval relative to real-world time, in milliseconds.
	public static int timespeed = 10000;

	public static int widgetIndex = 2;

	/**
	 * Default preferences; the tick keeps TIME_BACKWARDS and LAST_BACKUP here, and the
	 * notification throttle keeps one last-shown time per action type.
	 */
	SharedPreferences genPref;
	/**
	 * The service's own copy of the pets. The static helpers load separate copies, so this one
	 * must be saved before calling them and reloaded with refreshList after, or one copy's changes
	 * overwrite the other's.
	 */
	private Hatchis mHatchis;
	

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	Handler heartbeatHandler;
	/**
	 * Used only to choose how often the tick refreshes the widget.
	 */
	PowerManager pm;

	@Override
	public void onCreate() {
		super.onCreate();
		genPref = PreferenceManager.getDefaultSharedPreferences(this);
		mHatchis = new Hatchis(this);
		// Stored in the static field before startservice, because widgetAnimateStart registers
		// this receiver.
		powerReceiver = new PowerReceiver();
		startservice();

	}

	/**
	 * Records the start time that the tick compares against, then schedules with zero delay so the
	 * first tick runs at once and later ones every timespeed milliseconds.
	 */
	private void startservice() {
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		_timer = new java.util.Timer();
		Calendar cal = Calendar.getInstance();
		lastSystemTime = cal.getTimeInMillis();
		createNewTimerTask();
		_timer.scheduleAtFixedRate(timerTask, 0, HeartService.timespeed);
		// Widget animation is started only when at least one widget exists.
		if(MainActivity.widgetCount(this) > 0)
			widgetAnimateStart(this);
	}

	/**
	 * Replaced whenever the timer is rebuilt, because a TimerTask can only be scheduled once and a
	 * cancelled timer cannot run it again.
	 */
	TimerTask timerTask;

	/**
	 * Builds the per-tick work as a new task; the task closes over the service's fields, so the
	 * counters survive a timer rebuild.
	 */
	void createNewTimerTask()
	{
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Calendar cal = Calendar.getInstance();
				long systemTime = cal.getTimeInMillis();
				long oneHour = 3600000;
				// Rebuild the timer if the clock jumped by more than two hours.
				if(systemTime - lastSystemTime > 2*oneHour || lastSystemTime - systemTime > 2*oneHour)
				{
					// lastSystemTime only changes here, so this also fires after every two hours
					// of steady running, not just after a clock change. Cancelling the old timer
					// does not stop this run, which still finishes the current tick; the new
					// timer's first run comes one period later, so ticks neither double nor overlap.
					lastSystemTime = systemTime;
					_timer.cancel();
					_timer = new java.util.Timer();
					createNewTimerTask();
					_timer.scheduleAtFixedRate(timerTask, HeartService.timespeed, HeartService.timespeed);
				}
				// Reloads from storage so changes made elsewhere since the last tick are seen
				// before this tick edits the pets.
				mHatchis.refreshList();
				for(int i = 0; i < mHatchis.getHatchis().size(); i++)
				{
					// While the flag is set, each pet is checked first: a clock before that pet's
					// birth sets the flag and ends the tick at once, skipping all later pets, the
					// counter advance and every save; otherwise the pet's time is caught up before
					// its normal update.
					if(genPref.getBoolean("TIME_BACKWARDS", false))
					{
						if(isTimeBackwards(HeartService.this, i))
						{
							SharedPreferences.Editor ed = genPref.edit();
							ed.putBoolean("TIME_BACKWARDS", true);
							ed.commit();
							return;
						}
						else
							MainActivity.catchupTime(HeartService.this, false, i);
					}

					// Dead pets are skipped, so their stats, lifetime and poo count stay frozen.
					if(mHatchis.getHatchi(i).mIsAlive)
					{
						// Pet becomes sick once the sickness counter runs out
						if(mHatchis.getHatchi(i).mSickCount > Constants.kSickCounter)
						{
							if(hasNotShownNotificationTypeForAWhile(ActionType.SICK))
								showNotification(HeartService.this,
										ActionType.SICK, mHatchis.getHatchi(i));

							mHatchis.getHatchi(i).mIsSick = true;
							mHatchis.getHatchi(i).mDeathCount++;
							if(mHatchis.getHatchi(i).mDeathCount == 1 && MainActivity.isForeground)
								MainActivity.playSoundfromService(HeartService.this, R.raw.sick);
						}
						else
						{
							// Count toward sickness while both hunger and hygiene are low.
							if(mHatchis.getHatchi(i).mHunger < Constants.kMinHungerToSick && mHatchis.getHatchi(i).mHygiene < Constants.kMinHygieneToSick)
							{
								// A vaccinated pet never accumulates sickness, even while both
								// needs are low.
								if(!mHatchis.getHatchi(i).mVaccination)
									mHatchis.getHatchi(i).mSickCount++;
								else
									mHatchis.getHatchi(i).mSickCount = 0;
							}
							else
								mHatchis.getHatchi(i).mSickCount = 0;

							// Leaving the sick branch cures at once and clears the death count, so
							// recovery fully restarts the path to death.
							mHatchis.getHatchi(i).mIsSick = false;
							mHatchis.getHatchi(i).mDeathCount = 0;
						}

						// Fires on the first sick tick only and is not throttled, unlike the SICK
						// alert above.
						if(mHatchis.getHatchi(i).mDeathCount == 1)
							showNotification(HeartService.this, ActionType.VERY_SICK, mHatchis.getHatchi(i));

						// Death is recorded once, since the pet then fails the alive check on
						// later ticks. AgeHours is ticks divided by 6 per minute and 60 per hour,
						// e.g. mLifeTime 720 gives 2.
						if(mHatchis.getHatchi(i).mDeathCount > Constants.kDeathCounter)
						{
							mHatchis.getHatchi(i).mIsAlive = false;
							Map<String, String> flurryParams = new HashMap<String, String>();
							flurryParams.put("Name", mHatchis.getHatchi(i).mName);
							flurryParams.put("AgeHours", "" + mHatchis.getHatchi(i).mLifeTime / 6 / 60);
							FlurryAgent.logEvent("Death", flurryParams);
							// Broadcast with no target class, so any registered receiver listening
							// for PET_DEATH can react.
							Intent intent = new Intent("PET_DEATH");
							sendBroadcast(intent);
							showNotification(HeartService.this, ActionType.DEAD, mHatchis.getHatchi(i));
						}

						// sleepingCount cycles 0 to 6 and only 6 passes this test, so a sleeping
						// pet regains one energy point every seventh tick, capped at 100.
						if(sleepingCount >= 6 && mHatchis.getHatchi(i).mIsSleeping &&
                                mHatchis.getHatchi(i).mEnergy < 100)
							mHatchis.getHatchi(i).mEnergy++;

						// Exact-equality checks fire on the single tick the lifetime reaches each
						// value. At the default 10-second tick, 259200 ticks is 30 days and
						// 3153600 ticks is 365 days.
						if(mHatchis.getHatchi(i).mLifeTime == Constants.kLength7Days)
							Achievements.completeAchievement(HeartService.this, Achievements.SURVIVE_WEEK);
						if(mHatchis.getHatchi(i).mLifeTime == 259200)
							Achievements.completeAchievement(HeartService.this, Achievements.SURVIVE_MONTH);
						if(mHatchis.getHatchi(i).mLifeTime == 3153600)
							Achievements.completeAchievement(HeartService.this, Achievements.SURVIVE_YEAR);

						// Saved first because checkEvolutions loads its own copy from storage and
						// must see this tick's edits.
						mHatchis.saveHatchis();
						// Adding mForceEvoTime moves the pet forward on the evolution timeline
						// without changing its recorded lifetime.
						if(checkEvolutions(HeartService.this, mHatchis.getHatchi(i).mLifeTime +
								mHatchis.getHatchi(i).mForceEvoTime, mHatchis.getHatchi(i).mState, i))
                        {
                            // If pet actually evolves, then refresh its data
                            mHatchis.refreshList();
                        }

						// Decrease hunger every 30 ticks
						if(hungerRate == Constants.HUNGER_RATE_DOWN)
						{
							if(mHatchis.getHatchi(i).mHunger > 0)
								mHatchis.getHatchi(i).mHunger--;
							else if(!mHatchis.getHatchi(i).mIsSleeping)
							{ // Only show notification every few hours
								if(hasNotShownNotificationTypeForAWhile(ActionType.HUNGRY))
									showNotification(HeartService.this,
											ActionType.HUNGRY, mHatchis.getHatchi(i));
							}
						}

						// Decrease energy every 36 ticks
						if(energyRate >= Constants.ENERGY_RATE_DOWN)
						{
							if(mHatchis.getHatchi(i).mEnergy > 0)
								mHatchis.getHatchi(i).mEnergy--;
							else if(!mHatchis.getHatchi(i).mIsSleeping)
							{ // Only show notification every few hours
								if(hasNotShownNotificationTypeForAWhile(ActionType.SLEEPY))
									showNotification(HeartService.this,
											ActionType.SLEEPY, mHatchis.getHatchi(i));
							}
						}

						// Decrease smartness every 33 ticks
						if(smartRate == Constants.SMARTS_RATE_DOWN)
						{
							if(mHatchis.getHatchi(i).mSmarts > 0)
								mHatchis.getHatchi(i).mSmarts--;
							else if(!mHatchis.getHatchi(i).mIsSleeping)
							{
								if(hasNotShownNotificationTypeForAWhile(ActionType.BORED))
									showNotification(HeartService.this,
											ActionType.BORED, mHatchis.getHatchi(i));
							}
						}
						// Shares the BORED throttle key with smarts, so one BORED alert blocks the
						// other for the whole window.
						if(activeRate == Constants.ACTIVE_RATE_DOWN)
						{
							if(mHatchis.getHatchi(i).mActive > 0)
								mHatchis.getHatchi(i).mActive--;
							else if(!mHatchis.getHatchi(i).mIsSleeping)
							{
								if(hasNotShownNotificationTypeForAWhile(ActionType.BORED))
									showNotification(HeartService.this,
											ActionType.BORED, mHatchis.getHatchi(i));
							}
						}

						// Decrease hygiene
						if(hygieneRate == Constants.HYGIENE_RATE_DOWN)
						{
							if(mHatchis.getHatchi(i).mHygiene > 0)
								mHatchis.getHatchi(i).mHygiene--;
						}

						// Decrease happiness
						if(happyRate == Constants.HAPPY_RATE_DOWN)
						{
							if (mHatchis.getHatchi(i).mHappy > 0)
								mHatchis.getHatchi(i).mHappy--;
							else if(!mHatchis.getHatchi(i).mIsSleeping)
							{
								if(hasNotShownNotificationTypeForAWhile(ActionType.MISSES_YOU))
									showNotification(HeartService.this,
											ActionType.MISSES_YOU, mHatchis.getHatchi(i));
							}
						}

						// Count poo toward poop time
						if(mHatchis.getHatchi(i).mPooCount == Constants.kPoopFrequency)
						{
							mHatchis.saveHatchis();
							doAPoo(HeartService.this, i);
							mHatchis.refreshList();
						}

						// _counter alternates 0 and 1, so the action count is cleared on every
						// second tick.
						if(_counter == 1) // Reset the action count every other tick.
							mHatchis.getHatchi(i).mActionCount = 0;

						// Frozen lifetime also halts evolution and the survival achievements,
						// which both read it.
						if(!mHatchis.getHatchi(i).mFountainOfYouth)
							mHatchis.getHatchi(i).mLifeTime++;

						mHatchis.getHatchi(i).mPooCount++;
						// Wall-clock time of this pet's last processed tick.
						mHatchis.getHatchi(i).mHeartTime = System.currentTimeMillis();
					}
				}

				// Advanced once per tick, after all pets. Each counter wraps to 0 only after
				// exceeding its limit, so a limit of N gives N+1 values and its decay branch fires
				// once every N+1 ticks.
				hungerRate++;
				energyRate++;
				hygieneRate++;
				smartRate++;
				activeRate++;
				happyRate++;
				_counter++;
				sleepingCount++;
				if(hungerRate > Constants.HUNGER_RATE_DOWN)
					hungerRate = 0;
				if(energyRate > Constants.ENERGY_RATE_DOWN)
					energyRate = 0;
				if(hygieneRate > Constants.HYGIENE_RATE_DOWN)
					hygieneRate = 0;
				if(smartRate > Constants.SMARTS_RATE_DOWN)
					smartRate = 0;
				if(activeRate > Constants.ACTIVE_RATE_DOWN)
					activeRate = 0;
				if(happyRate > Constants.HAPPY_RATE_DOWN)
					happyRate = 0;
				if(_counter > 1)
					_counter = 0;
				if(sleepingCount > 6)
					sleepingCount = 0;

				final SharedPreferences.Editor ed = genPref.edit();

				// A stored value above BACKUP_FREQUENCY is clamped. Starting from 0, the first
				// tick backs up and sets 6, then 6 counts down to 0 over the next six ticks, so a
				// backup is taken every seventh tick.
				int last_backup = genPref.getInt("LAST_BACKUP", 0);
				if(last_backup > BACKUP_FREQUENCY)
					last_backup = BACKUP_FREQUENCY;
				if(last_backup <= 0)
                {
					SharedPreferences backup_prefs = getSharedPreferences("BACKUP_PREFS", MODE_PRIVATE);
					// Copies all default preferences into the separate BACKUP_PREFS file.
					MainActivity.copyPrefs(genPref, backup_prefs, true);
					last_backup = BACKUP_FREQUENCY;
                }
				else
					last_backup--;
				ed.putInt("LAST_BACKUP", last_backup);
				
				mHatchis.saveHatchis();
				
				// Cleared only on a tick that ran to here; the early return above leaves the flag
				// set so later ticks keep checking for a backwards clock.
				ed.putBoolean("TIME_BACKWARDS", false);
				ed.commit();

				// Widget refresh at most every 3 minutes with the screen on and every 18 minutes
				// with it off; lastUpdateTime starts at 0, so the first tick refreshes.
				int updateInterval = 0;
				if(pm.isScreenOn())
					updateInterval = 180000;
				else
					updateInterval = 1080000;
				if(lastUpdateTime + updateInterval < System.currentTimeMillis())
				{
					lastUpdateTime = System.currentTimeMillis();
					MainActivity.updateWidget(HeartService.this);
				}
			}
		};
		
	}
	
	/**
	 * Returns true when this action type has never been shown or its last showing is older than a
	 * window drawn at random each call as 2, 3 or 4 hours. A true result also stores the current
	 * time, so the caller must then show the alert. Example: last shown 3 hours ago, a draw of 2
	 * or 3 returns true, a draw of 4 returns false. Keys are per type, shared by all pets.
	 */
	private boolean hasNotShownNotificationTypeForAWhile(ActionType action)
	{
		// Only show notifications every once in a while. (2-4 hours)
		// Instead of designating a separate hunger boolean, let's just check the time window.
		long timeLastNotified = genPref.getLong(action.toString(), -1); // Get the last time notified for this type
		boolean shouldShow = false;
		long currentTimeMillis = System.currentTimeMillis();
		int numberOfHours = new Random().nextInt(3) + 2; // Gen between 2-4
		long atLeastTwoHours = 3600000 * numberOfHours;
		if (timeLastNotified == -1 || (currentTimeMillis > timeLastNotified + atLeastTwoHours)) {
            // Remember when this type was last shown
			genPref.edit().putLong(action.toString(), currentTimeMillis).commit();
			shouldShow = true;
		}
		return shouldShow;
	}

	/**
	 * Posts nothing when notifications are turned off or the activity is in the foreground. The
	 * notification id is the action's ordinal, so a new alert of a type replaces the previous one
	 * of that type, even for another pet.
	 */
	public static void showNotification(final Context context, final ActionType action, final Hatchi hatchi)
    {
		boolean notificationsOn = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("prefs_notifications_on", true);
		if(notificationsOn && !MainActivity.isForeground) // Show notification only if the activity isn't in the foreground
		{
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			SharedPreferences genPref = PreferenceManager.getDefaultSharedPreferences(context);
			String hatchisName = hatchi.mName;
			String usersFirstName = genPref.getString("usersfirstnamefb", "");
			CharSequence tickerText = action.getNotificationMessage(context, hatchisName, usersFirstName);
            // Sets the intent
            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Request code 0 and flags 0 mean every notification shares one PendingIntent that
            // opens the main activity.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.navbar)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(contentIntent)
                    .setTicker(tickerText)
                    .setContentTitle(context.getString(R.string.Hatchi))
                    .setContentText(tickerText) // the contents of the entry.
                    .setAutoCancel(true)
                    .build();

            // Android reads this as a 100 ms delay, then alternating vibrate and pause lengths.
            notification.vibrate = new long[]{100, 200, 100, 500};
            notification.defaults |= Notification.DEFAULT_SOUND;

			notificationManager.notify(action.ordinal(), notification);

			// The widget is refreshed only when a notification was actually posted.
			sendBroadcastToWidget(context);
		}
	}

	/**
	 * Wall-clock time of the last widget refresh made by the tick; static, so shared across
	 * service instances.
	 */
	static long lastUpdateTime = 0;

	/**
	 * A single static handler drives widget animation; its context is set on start and cleared on
	 * stop and destroy.
	 */
	static WidgetHandler widgetAnimateHandler = new WidgetHandler();

	/**
	 * Free-to-play users who have not purchased get one static widget update and no animation or
	 * screen listener.
	 */
	public static void widgetAnimateStart(Context context)
	{
		if(Build.FREE_TO_PLAY(context) && !MainActivity.hasPurchased(context))
			MainActivity.updateWidget(context);
		else
		{
			registerForPowerBroadcasts(true, context);
			widgetAnimateStartPrivate(context);
			widgetAnimating = true;
		}
	}

	/**
	 * Unregisters the screen receiver and removes pending animation messages, leaving the handler
	 * with no context.
	 */
	public static void widgetAnimateStop(Context context)
	{
		registerForPowerBroadcasts(false, context);
		widgetAnimating = false;
		widgetAnimateStopPrivate();
	}

	private static void widgetAnimateStopPrivate()
	{
		widgetAnimateHandler.removeMessages(0);
		widgetAnimateHandler.context = null;
	}

	/**
	 * Removing pending messages first keeps repeated starts from stacking; the first animation
	 * message arrives 2 seconds later.
	 */
	private static void widgetAnimateStartPrivate(Context context)
	{
		widgetAnimateHandler.context = context;
		widgetAnimateHandler.removeMessages(0);
		widgetAnimateHandler.sendEmptyMessageDelayed(0, 2000);
	}

	static boolean widgetAnimating = false;
	
	/**
	 * Uses the application context so registering and unregistering match regardless of which
	 * context calls. Unregistering a receiver that is not registered throws
	 * IllegalArgumentException, which is ignored so stop can be called repeatedly.
	 */
	private static void registerForPowerBroadcasts(boolean should, Context context)
	{
		if(should)
		{
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.getApplicationContext().registerReceiver(powerReceiver, filter);
		}
		else
		{
			if(powerReceiver != null)
				try {
					context.getApplicationContext().unregisterReceiver(powerReceiver);
				}
				catch(IllegalArgumentException e) {}
		}
	}
	
	/**
	 * Pauses widget animation while the screen is off and resumes it when the screen turns on.
	 */
	public class PowerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
				widgetAnimateStopPrivate();
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON))
				widgetAnimateStartPrivate(context);
		}
	}
	
	static PowerReceiver powerReceiver; 

	/**
	 * Cancelling the timer stops further ticks; a tick already running still finishes.
	 */
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		widgetAnimateHandler.context = null;
		_timer.cancel();
		widgetAnimateStop(this);
	}
	
	/**
	 * Asks the app's own widget provider to redraw all its widgets, sending nothing when none are
	 * placed.
	 */
	private static void sendBroadcastToWidget(Context context)
	{
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
		
		int[] appWidgetIds_new = widgetManager.getAppWidgetIds(
				new ComponentName(context, HatchiWidgetNew.class));
		if(appWidgetIds_new.length > 0)
		{
			Intent myWidgetUpdateNew = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// Sent to this app's own widget provider, with the ids the provider redraws.
			myWidgetUpdateNew.setClass(context, HatchiWidgetNew.class);
			myWidgetUpdateNew.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds_new);
			context.sendBroadcast(myWidgetUpdateNew);
		}
	}
	
	int ticksSinceWidgetUpdate = 0;

	/**
	 * Toggles between 0 and 1 on each tick.
	 */
	private int _counter = 0;

	private Timer _timer;
	
	/**
	 * Per-stat tick counters compared against the Constants limits; they live only in memory, so
	 * they restart at 0 when the service is recreated.
	 */
	private int hungerRate = 0;
	private int energyRate = 0;
	private int hygieneRate = 0;
	private int smartRate = 0;
	private int activeRate = 0;
	private int happyRate = 0;
	/**
	 * Cycles 0 to 6 and gates energy recovery while sleeping.
	 */
	private long sleepingCount = 0;
	
	/**
	 * Wall-clock time the timer was last built; the tick rebuilds the timer when the clock is more
	 * than two hours from it.
	 */
	private long lastSystemTime = -1;

	/**
	 * Ticks between preference backups in the countdown kept under LAST_BACKUP.
	 */
	static final int BACKUP_FREQUENCY = 6;
	
	/**
	 * Loads a fresh copy, marks the pet as having pooped, saves, then sends POOPED without
	 * throttling; callers holding their own copy must reload afterwards.
	 */
	static void doAPoo(Context context, int index)
	{
		Hatchis mHatchis = new Hatchis(context);
		mHatchis.getHatchi(index).mPooCount = 0;
		mHatchis.getHatchi(index).mIsPood = true;
		mHatchis.saveHatchis();
		HeartService.showNotification(context, ActionType.POOPED, mHatchis.getHatchi(index));
	}
	
	/**
	 * Weighted sum of everything the pet has eaten or drunk minus reading and play, plus twice the
	 * net of mWeightGain and mWeightLoss. Example: 2 pizzas (0.10) and 3 apples (0.03) minus 5
	 * plays (0.10) gives 0.03; with weight gain 1 and loss 0 the result is 2.03. Only its sign is
	 * used, by the child-to-teen step.
	 */
	static float getFoodWeight(Context context, int index)
	{
		PreferenceManager.getDefaultSharedPreferences(context);
		
		Hatchis mHatchis = new Hatchis(context);
		int apple = mHatchis.getHatchi(index).mNumApples;
		int bread = mHatchis.getHatchi(index).mNumBread;
		int burger = mHatchis.getHatchi(index).mNumBurger;
		int cake = mHatchis.getHatchi(index).mNumCake;
		int icecream = mHatchis.getHatchi(index).mNumIceCream;
		int meat = mHatchis.getHatchi(index).mNumMeat;
		int pizza = mHatchis.getHatchi(index).mNumPizza;
		int sushi = mHatchis.getHatchi(index).mNumSushi;
		
		int milkshake = mHatchis.getHatchi(index).mNumMilkshake;
		int melon = mHatchis.getHatchi(index).mNumMelon;
		int salmon = mHatchis.getHatchi(index).mNumSalmon;
		int strawberry = mHatchis.getHatchi(index).mNumStrawberry;
		int chocolate = mHatchis.getHatchi(index).mNumChocolate;
		int grapes = mHatchis.getHatchi(index).mNumGrapes;
		int cappuccino = mHatchis.getHatchi(index).mNumCoffee;
		int cherries = mHatchis.getHatchi(index).mNumCherries;
		int banana = mHatchis.getHatchi(index).mNumBananas;
		int carrot = mHatchis.getHatchi(index).mNumCarrots;
		
		int water = mHatchis.getHatchi(index).mNumWater;
		int lemonade = mHatchis.getHatchi(index).mNumLemonade;
		
		// Reading and playing
		int read = mHatchis.getHatchi(index).mNumRead;
		int play = mHatchis.getHatchi(index).mNumPlay;
		
		int weight_gain = mHatchis.getHatchi(index).mWeightGain;
		weight_gain *= 2;
		int weight_loss = mHatchis.getHatchi(index).mWeightLoss;
		weight_loss *= 2;
				
		int extra = 0;
		extra += weight_gain;
		extra -= weight_loss;
		
		float foodWEIGHT = (float) 
				(apple * 0.01+bread * 0.02+burger * 0.04+cake * 0.03+
				icecream * 0.02+meat * 0.03+pizza * 0.05+sushi * 0.03+
				milkshake * 0.02+melon * 0.02+salmon * 0.02+strawberry * 0.01+
				chocolate * 0.04+grapes * 0.01+cappuccino * 0.01+cherries * 0.01+
				banana * 0.02+carrot * 0.02+water * 0.01+lemonade * 0.02-
				read * 0.01-play * 0.02+extra);
		
		return foodWEIGHT;
	}

	/**
	 * Sets the teen stage and type, saves, and returns STATE_TEEN. Special eggs branch on smarts
	 * against activity, a tie going to B; normal eggs branch on the food weight sign and the child
	 * type. Only normal eggs send the EVOLVED alert here.
	 */
	static int transformChildToTeen(Context context, int index)
	{
		String petType = "";

		Achievements.completeAchievement(context, Achievements.REACH_TEEN);
		SharedPreferences genPref = PreferenceManager.getDefaultSharedPreferences(context);
		setHasRecentlyEvolved(genPref);
		
		Hatchis mHatchis = new Hatchis(context);
		mHatchis.getHatchi(index).mState = Constants.STATE_TEEN; // Teen

		float foodWEIGHT = getFoodWeight(context, index);

		// > 0 for fattest outcome, <= 0 for leanest outcome
		String pet = mHatchis.getHatchi(index).mType;
		Hatchi.EggType eggType = mHatchis.getHatchi(index).mEggType;
		
		if(eggType != Hatchi.EggType.NORMAL)
		{
			int active = mHatchis.getHatchi(index).mActive;
			int smart = mHatchis.getHatchi(index).mSmarts;

			// Unstable DNA makes one side exceed the other by one at random, so the outcome is a
			// coin flip regardless of the real stats.
			if (mHatchis.getHatchi(index).mUnstableDNA) {
				if (new Random().nextInt(2) == 0) {
					active = smart + 1;
				} else {
					smart = active + 1;
				}
			}

			if(smart > active) // A's
			{
				if(eggType == Hatchi.EggType.MYSTERIOUS)
					petType = "m_teena";
				else if(eggType == Hatchi.EggType.MOUNTAIN)
					petType = "mountain_teen_aa_";
				else if(eggType == Hatchi.EggType.BOTANICAL)
					petType = "botanical_teen_aa_";
				else if(eggType == Hatchi.EggType.ALIEN)
					petType = "alien_teen_aa_";
			}
			else // B's
			{
				if(eggType == Hatchi.EggType.MYSTERIOUS)
					petType = "m_teenb";
				else if(eggType == Hatchi.EggType.MOUNTAIN)
					petType = "mountain_teen_ab_";
				else if(eggType == Hatchi.EggType.BOTANICAL)
					petType = "botanical_teen_ab_";
				else if(eggType == Hatchi.EggType.ALIEN)
					petType = "alien_teen_ab_";
			}
			
			mHatchis.getHatchi(index).mType = petType;
			mHatchis.saveHatchis();

			Map<String, String> flurryParams = new HashMap<>();
			flurryParams.put("State", "Teen");
			flurryParams.put("Type", petType);
			FlurryAgent.logEvent("Evolution", flurryParams);
		}
		else
		{
			if(mHatchis.getHatchi(index).mUnstableDNA)
			{
				// Unstable DNA replaces the real weight with +1 or -1, so the lean or heavy
				// outcome is a coin flip.
				if(Math.random() < 0.5)
					foodWEIGHT = 1;
				else
					foodWEIGHT = -1;
			}

			// Any child type other than childa takes the B branch.
			if(pet.equals("childa"))
			{
				if(foodWEIGHT <= 0)
					petType = "teenaa";
				else
					petType = "teenab";
			}
			else
			{
				if(foodWEIGHT <= 0)
					petType = "teenba";
				else
					petType = "teenbb";
			}

			mHatchis.getHatchi(index).mType = petType;
			mHatchis.saveHatchis();

			Map<String, String> flurryParams = new HashMap<>();
			flurryParams.put("State", "Teen");
			flurryParams.put("Type", petType);
			FlurryAgent.logEvent("Evolution", flurryParams);

			HeartService.showNotification(context, ActionType.EVOLVED, mHatchis.getHatchi(index));
		}
		
		return Constants.STATE_TEEN;
	}
	
	/**
	 * Raises the adult count, sets the adult stage and type and returns STATE_ADULT. Happiness
	 * above 75 picks the first variant, so exactly 75 picks the second. Special eggs branch first
	 * on whether the teen type is an A type; every other special teen type falls to the B branch.
	 */
	static int transformTeenToAdult(Context context, int index)
	{
		String petType = "";

		SharedPreferences genPref = PreferenceManager.getDefaultSharedPreferences(context);
		setHasRecentlyEvolved(genPref);

		Hatchis mHatchis = new Hatchis(context);
    	int numAdultsRaised = genPref.getInt("ADULT_COUNT", 0);
    	numAdultsRaised++;
    	
    	// This editor is reused below for the DARWIN flags, each committed as soon as it is set.
    	SharedPreferences.Editor ed = genPref.edit();
    	ed.putInt("ADULT_COUNT", numAdultsRaised);
    	ed.commit();

		mHatchis.getHatchi(index).mState = Constants.STATE_ADULT; // Adult
		
		if(numAdultsRaised >= Constants.kNumberOfAdultsCount)
			Achievements.completeAchievement(context, Achievements.RAISE_3_HATCHIS);
		Achievements.completeAchievement(context, Achievements.REACH_ADULT);
		
		String pet = mHatchis.getHatchi(index).mType;

		// Overwrites real happiness with 80 or 60, on either side of the 75 threshold, so the
		// adult variant becomes a coin flip.
		if (mHatchis.getHatchi(index).mUnstableDNA) {
			if (Math.random() < 0.5) // Give em a randomly super good or okay happy value
				mHatchis.getHatchi(index).mHappy = 80;
			else
				mHatchis.getHatchi(index).mHappy = 60;
		}

		Hatchi.EggType eggType = mHatchis.getHatchi(index).mEggType;
		if(eggType != Hatchi.EggType.NORMAL)
		{
			if(pet.equals("m_teena") || pet.equals("mountain_teen_aa_") || pet.equals("botanical_teen_aa_") ||
					pet.equals("alien_teen_aa_"))
			{
				if(mHatchis.getHatchi(index).mHappy > 75)
				{
					if(eggType == Hatchi.EggType.MYSTERIOUS)
						petType = "m_adultaa";
					else if(eggType == Hatchi.EggType.MOUNTAIN)
						petType = "mountain_adult_aaa_";
					else if(eggType == Hatchi.EggType.BOTANICAL)
						petType = "botanical_adult_aaa_";
					else if(eggType == Hatchi.EggType.ALIEN)
						petType = "alien_adult_aaa_";
				}
				else
				{
					if(eggType == Hatchi.EggType.MYSTERIOUS)
						petType = "m_adultab";
					else if(eggType == Hatchi.EggType.MOUNTAIN)
						petType = "mountain_adult_aab_";
					else if(eggType == Hatchi.EggType.BOTANICAL)
						petType = "botanical_adult_aab_";
					else if(eggType == Hatchi.EggType.ALIEN)
						petType = "alien_adult_aab_";
				}
			}
			else
			{
				if(mHatchis.getHatchi(index).mHappy > 75)
				{
					if(eggType == Hatchi.EggType.MYSTERIOUS)
						petType = "m_adultba";
					else if(eggType == Hatchi.EggType.MOUNTAIN)
						petType = "mountain_adult_aba_";
					else if(eggType == Hatchi.EggType.BOTANICAL)
						petType = "botanical_adult_aba_";
					else if(eggType == Hatchi.EggType.ALIEN)
						petType = "alien_adult_aba_";
				}			
				else
				{
					if(eggType == Hatchi.EggType.MYSTERIOUS)
						petType = "m_adultbb";
					else if(eggType == Hatchi.EggType.MOUNTAIN)
						petType = "mountain_adult_abb_";
					else if(eggType == Hatchi.EggType.BOTANICAL)
						petType = "botanical_adult_abb_";
					else if(eggType == Hatchi.EggType.ALIEN)
						petType = "alien_adult_abb_";
				}
			}
			
			mHatchis.getHatchi(index).mType = petType;
			mHatchis.saveHatchis();

			Map<String, String> flurryParams = new HashMap<>();
			flurryParams.put("State", "Adult");
			flurryParams.put("Type", petType);
			FlurryAgent.logEvent("Evolution", flurryParams);
		}
		else{

			if(pet.equals("teenaa"))
			{
				if(mHatchis.getHatchi(index).mHappy > 75)
				{
					petType = "adultaaa";
					ed.putBoolean("DARWIN_adultaaa", true);
					ed.commit();
				}
				else
				{
					petType = "adultaab";
					ed.putBoolean("DARWIN_adultaab", true);
					ed.commit();
				}
			}
			else if(pet.equals("teenab"))
			{
				if(mHatchis.getHatchi(index).mHappy > 75)
				{
					petType = "adultaba";
					ed.putBoolean("DARWIN_adultaba", true);
					ed.commit();
				}
				else
				{
					petType = "adultabb";
					ed.putBoolean("DARWIN_adultabb", true);
					ed.commit();
				}
			}
			else if(pet.equals("teenba"))
			{
				if(mHatchis.getHatchi(index).mHappy > 75)
				{
					petType = "adultbaa";
					ed.putBoolean("DARWIN_adultbaa", true);
					ed.commit();
				}
				else
				{
					petType = "adultbab";
					ed.putBoolean("DARWIN_adultbab", true);
					ed.commit();
				}
			}
			else if(pet.equals("teenbb"))
			{
				if(mHatchis.getHatchi(index).mHappy > 75)
				{
					petType = "adultbba";
					ed.putBoolean("DARWIN_adultbba", true);
					ed.commit();
				}
				else
				{
					petType = "adultbbb";
					ed.putBoolean("DARWIN_adultbbb", true);
					ed.commit();
				}
			}

			// The achievement is granted on the evolution that sets the last of the eight normal
			// adult flags; the flags persist across pets.
			if(genPref.getBoolean("DARWIN_adultaaa", false) && genPref.getBoolean("DARWIN_adultaab", false) && genPref.getBoolean("DARWIN_adultaba", false) && genPref.getBoolean("DARWIN_adultabb", false) && genPref.getBoolean("DARWIN_adultbaa", false) && genPref.getBoolean("DARWIN_adultbab", false) && genPref.getBoolean("DARWIN_adultbba", false) && genPref.getBoolean("DARWIN_adultbbb", false))
			{
				Achievements.completeAchievement(context, Achievements.SEE_ALL_EVO);
			}

			mHatchis.getHatchi(index).mType = petType;
			mHatchis.saveHatchis();

			Map<String, String> flurryParams = new HashMap<>();
			flurryParams.put("State", "Adult");
			flurryParams.put("Type", petType);
			FlurryAgent.logEvent("Evolution", flurryParams);

			HeartService.showNotification(context, ActionType.EVOLVED, mHatchis.getHatchi(index));
		}
		
		return Constants.STATE_ADULT;
	}
	
	/**
	 * Sets the child stage and type, notifies, saves and returns STATE_CHILD. Special eggs get one
	 * fixed child type each; normal eggs pick by smarts against activity, and a tie is a coin
	 * flip.
	 */
	static int transformBabyToChild(Context context, int index)
	{
		String petType;
		SharedPreferences genPref = PreferenceManager.getDefaultSharedPreferences(context);
		setHasRecentlyEvolved(genPref);

		Hatchis mHatchis = new Hatchis(context);
		mHatchis.getHatchi(index).mState = Constants.STATE_CHILD; // Child

		Hatchi.EggType eggType =  mHatchis.getHatchi(index).mEggType;
		if(eggType == Hatchi.EggType.MYSTERIOUS)
			petType = "m_child";
		else if(eggType == Hatchi.EggType.MOUNTAIN)
			petType = "mountain_child_a_";
		else if (eggType == Hatchi.EggType.BOTANICAL)
			petType = "botanical_child_a_";
		else if(eggType == Hatchi.EggType.ALIEN)
			petType = "alien_child_a_";
		else
		{
			// Set gene value
			if(mHatchis.getHatchi(index).mUnstableDNA)
				mHatchis.getHatchi(index).mSmarts = mHatchis.getHatchi(index).mActive;

			// Special processing for normal Hatchis here.
			if(mHatchis.getHatchi(index).mSmarts > mHatchis.getHatchi(index).mActive)
				petType = "childa";
			else if(mHatchis.getHatchi(index).mSmarts < mHatchis.getHatchi(index).mActive)
				petType = "childb";
			else
			{
				if (new Random().nextInt(2) == 0)
					petType = "childa";
				else
					petType = "childb";
			}
		}
		mHatchis.getHatchi(index).mType = petType;

		Map<String, String> flurryParams = new HashMap<String, String>();
		flurryParams.put("State", "Child");
		flurryParams.put("Type", petType);
		FlurryAgent.logEvent("Evolution", flurryParams);

		HeartService.showNotification(context, ActionType.EVOLVED, mHatchis.getHatchi(index));

		mHatchis.saveHatchis();

		return Constants.STATE_CHILD;
	}
	
	/**
	 * Set on every evolution; nothing here clears it.
	 */
	private static void setHasRecentlyEvolved(SharedPreferences p)
	{
		p.edit().putBoolean("HAS_RECENTLY_EVOLVED", true).commit();
	}
	
	/**
	 * True only when the clock reads at least about 10 seconds before this pet's birth time.
	 * Example: 25 seconds before birth gives -25 / 10 = -2, which is negative; 5 seconds before
	 * gives -5 / 10 = 0 after truncation, which is not.
	 */
	static boolean isTimeBackwards(Context context, int index)
	{
		Hatchis mHatchis = new Hatchis(context);
		boolean timeBackwards = false;
		Calendar calendar = Calendar.getInstance();
		
		long birth_time = mHatchis.getHatchi(index).mBirthTime;
		long newTime = calendar.getTimeInMillis();
		if(((newTime / 1000) - (birth_time / 1000)) / 10 < 0)
			timeBackwards = true;
		
		return timeBackwards;
	}
	
	/**
	 * Runs the checks in stage order and feeds each returned stage into the next, so a pet whose
	 * time passes several thresholds evolves through all of them in one call. Returns whether any
	 * step ran, so the caller knows to reload its copy.
	 */
	public static boolean checkEvolutions(Context context, long lifeTime, int state, int index)
	{
		boolean evolved = false;
		
		if(lifeTime >= Constants.kBabyToChildTime && state == Constants.STATE_BABY)
		{
			state = transformBabyToChild(context, index);
 			evolved = true;
		}
		if(lifeTime >= Constants.kChildToTeenTime && state == Constants.STATE_CHILD)
		{
			state = transformChildToTeen(context, index);
			evolved = true;
		}
		if(lifeTime >= Constants.kTeenToAdultTime && state == Constants.STATE_TEEN)
		{
			transformTeenToAdult(context, index);
			evolved = true;
		}
		
		return evolved;
	}

}
