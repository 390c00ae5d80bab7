package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ProgressBar;

import com.garmerio.hatchilib.shop.ShopActivity;
import com.garmerio.views.HatchiView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeScreenTest extends HatchiTestCase {

	@Test
	public void playOnFreshInstallAddsAnEggAndOpensThePetScreen() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		assertEquals(ShopActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		welcome.findViewById(R.id.textView4).performClick();

		Hatchis hatchis = new Hatchis(welcome);
		assertEquals(1, hatchis.getHatchis().size());
		Hatchi egg = hatchis.getCurrentHatchi();
		assertTrue(egg.mIsEgg);
		egg.mHunger = 42;
		hatchis.saveHatchis();

		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		MainActivity pet = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(egg.mId, ((HatchiView) pet.findViewById(R.id.hatchiView)).mHatchi.mId);
		assertEquals(42, ((ProgressBar) pet.findViewById(R.id.hungerBarw)).getProgress());
		assertEquals(100, ((ProgressBar) pet.findViewById(R.id.energyBarw)).getProgress());
	}

	@Test
	public void playAddsNoEggWhenBothFreeSlotsAreTaken() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		Hatchis hatchis = new Hatchis(welcome);
		hatchis.addHatchi(HatchiUtils.createNewHatchi(welcome, 0, Hatchi.EggType.NORMAL));
		hatchis.addHatchi(HatchiUtils.createNewHatchi(welcome, 0, Hatchi.EggType.NORMAL));

		welcome.findViewById(R.id.textView4).performClick();

		assertEquals(2, new Hatchis(welcome).getHatchis().size());
	}
}
