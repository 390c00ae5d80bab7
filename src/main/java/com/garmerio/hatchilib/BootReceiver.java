/*
 * A broadcast receiver that, when at least one stored Hatchi is alive, stores in TIME_BACKWARDS
 * whether the clock seems to have gone back for the current Hatchi, and starts HeartService either
 * way. Only when time has not gone back does it first run catchupTime for every Hatchi index. It
 * returns early, without touching preferences or the service, when there is no current Hatchi or
 * none is alive.
 */
package com.garmerio.hatchilib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent inIntent) {
		Hatchis hatchis = new Hatchis(context);
		if (hatchis.getCurrentHatchi() == null) {
			return;
		}
		boolean anyAlive = false;
		for (int i=0;i<hatchis.getHatchis().size();i++) {
			if (hatchis.getHatchi(i).mIsAlive) {
				anyAlive = true;
				break;
			}
		}
		if (!anyAlive) {
			//no living hatchis, nothing to do here
			return;
		}
		//Check if time was manipulated
		boolean timeBackwards = HeartService.isTimeBackwards(context, hatchis.getCurrentHatchiIndex());
		Intent intent = new Intent(context, HeartService.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		if(!timeBackwards)
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("TIME_BACKWARDS", false);
			editor.commit();
			
			//CATCH UP ALL HATCHIS

			for(int i=0;i<hatchis.getHatchis().size();i++)
			{

				// Catch-up runs for each index in order, dead Hatchis included, and all of it
				// finishes before the service is started.
				MainActivity.catchupTime(context,false, i); 
			}

			context.startService(intent);

		} else
		{
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("TIME_BACKWARDS", true);
			editor.commit();
			
			context.startService(intent);
		}
		
	}

}
