package com.garmerio.hatchilib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

/**
 * The activity an activity started for a class, whatever else it started around it.
 */
final class Started {

	private Started() {
	}

	/** Drains what the activity started; returns the most recent intent for the class, or null. */
	static Intent intentFor(Activity activity, Class<?> cls) {
		Intent found = null;
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; )
			if (found == null && cls.getName().equals(i.getComponent().getClassName()))
				found = i;
		return found;
	}
}
