package com.garmerio.hatchilib;

import com.google.example.games.basegameutils.BaseGameActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Each test starts from empty storage: Robolectric gives every test new files, but the app's
 * process-wide database helper would still point at the previous test's database, and the games
 * stand-in would keep the previous test's sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HatchiTestCase {

	@Before
	public void forgetPreviousStorage() throws Exception {
		Field instance = DbHelper.class.getDeclaredField("mInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		MainActivity.isForeground = false;
		BaseGameActivity.resetLocalPlayer();
	}
}
