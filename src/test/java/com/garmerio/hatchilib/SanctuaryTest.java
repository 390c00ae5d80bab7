/*
 * Drives the sanctuary screens under Robolectric. Pets are stored in a Hatchis roster and released
 * through MainActivity.releasePet. The welcome menu's sanctuary entry is then clicked, and
 * whichever screen it started is built from the captured intent. The tests check the empty screen
 * shown before any release, the paging order and end stops of a two-pet roster, and the animated
 * view's alternating eye offset, which is read from the static SanctuaryView_2.MOVEMENT. The
 * sanctuary field lets the @After method pause whatever activity a test opened.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SanctuaryTest extends HatchiTestCase {

	private ActivityController<SanctuaryActivity_2> sanctuary;

	/**
	 * Runs after each test; pausing the activity keeps its animation from running while the next
	 * test starts.
	 */
	@After
	public void stopTheAnimationClock() {
		if (sanctuary != null)
			sanctuary.pause();
	}

	/** Releases a hatchi as the pet screen does: it is added, then sent to the wild. */
	private static void release(String name, String type, boolean male, String trait) {
		// Builds the hatchi with the same call used for a fresh egg, then overwrites name, type,
		// gender and trait so each sanctuary page can be compared with known values.
		Context app = RuntimeEnvironment.getApplication();
		Hatchi h = HatchiUtils.createNewHatchi(app, 0, Hatchi.EggType.NORMAL);
		h.mName = name;
		h.mType = type;
		h.mGenderIsMale = male;
		h.mTrait = trait;
		// The hatchi is stored in the roster before releasePet is called on the application
		// context.
		new Hatchis(app).addHatchi(h);
		MainActivity.releasePet(app);
	}

	private SanctuaryActivity_2 openFromTheMenu() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		welcome.findViewById(R.id.textView5).performClick();
		// Clicking the menu entry only records the started intent; Started.intentFor picks out the
		// one for SanctuaryActivity_2, and the activity is built from it.
		sanctuary = Robolectric.buildActivity(SanctuaryActivity_2.class, Started.intentFor(welcome, SanctuaryActivity_2.class)).setup();
		return sanctuary.get();
	}

	@Test
	public void menuOpensTheEmptySanctuaryUntilAPetIsReleased() {
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		welcome.findViewById(R.id.textView5).performClick();
		SanctuaryEmpty empty = Robolectric.buildActivity(SanctuaryEmpty.class, Started.intentFor(welcome, SanctuaryEmpty.class)).setup().get();
		empty.findViewById(R.id.done).performClick();
		assertTrue(empty.isFinishing());

		release("Pip", Constants.BABY, true, "Lazy");
		welcome.findViewById(R.id.textView5).performClick();
		assertNotNull(Started.intentFor(welcome, SanctuaryActivity_2.class));
	}

	@Test
	public void twoReleasedPetsPageNewestFirstAndStopAtTheEnds() {
		release("Pip", Constants.BABY, true, "Lazy");
		release("Bo", Constants.ADULT_AAA, false, "Brave");
		SanctuaryActivity_2 s = openFromTheMenu();

		assertPage(s, "1 / 2", "Bo", "Female", "Brave", Constants.ADULT_AAA);
		s.findViewById(R.id.backButton).performClick();
		assertPage(s, "1 / 2", "Bo", "Female", "Brave", Constants.ADULT_AAA);
		s.findViewById(R.id.forwardButton).performClick();
		assertPage(s, "2 / 2", "Pip", "Male", "Lazy", Constants.BABY);
		s.findViewById(R.id.forwardButton).performClick();
		assertPage(s, "2 / 2", "Pip", "Male", "Lazy", Constants.BABY);
		s.findViewById(R.id.backButton).performClick();
		assertPage(s, "1 / 2", "Bo", "Female", "Brave", Constants.ADULT_AAA);
	}

	/**
	 * Besides the visible texts, checks the static petType and petState the activity sets, with
	 * the state taken from MainActivity.getPetState for the expected type.
	 */
	private static void assertPage(SanctuaryActivity_2 s, String page, String name, String gender, String trait, String type) {
		assertEquals(page, text(s, R.id.pageNo));
		assertEquals(name, text(s, R.id.name));
		assertEquals(gender, text(s, R.id.gender));
		assertEquals(trait, text(s, R.id.trait));
		assertEquals(type, SanctuaryActivity_2.petType);
		assertEquals(MainActivity.getPetState(type), SanctuaryActivity_2.petState);
	}

	private static String text(SanctuaryActivity_2 s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	@Test
	public void theWildPetIsDrawnInTwoAlternatingFrames() throws Exception {
		release("Bo", Constants.ADULT_AAA, false, "Brave");
		// Starts at -1 so that any value of 0 or more proves the view has written it.
		SanctuaryView_2.MOVEMENT = -1;
		SanctuaryActivity_2 s = openFromTheMenu();

		View pet = ((ViewGroup) s.findViewById(R.id.wildContainer)).getChildAt(0);
		assertTrue(pet instanceof SanctuaryView_2);
		Set<Integer> eyeOffsets = new HashSet<Integer>();
		// Sleeps 50 ms and idles the main looper up to 60 times, about three seconds, stopping
		// early once two distinct offsets have been seen; these must be exactly 0 and 13.
		for (int i = 0; i < 60 && eyeOffsets.size() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			if (SanctuaryView_2.MOVEMENT >= 0)
				eyeOffsets.add(SanctuaryView_2.MOVEMENT);
		}
		assertEquals(new HashSet<Integer>(Arrays.asList(0, 13)), eyeOffsets);
		// Both frame names, the type plus 1 or 2 plus ".png", must map to a drawable other than
		// R.drawable.blank.
		for (int frame = 1; frame <= 2; frame++)
			assertNotEquals(R.drawable.blank, AssetMapping.getResource(SanctuaryActivity_2.petType + frame + ".png"));
		// Draws the view once onto a bitmap of its own size; the test fails only if drawing
		// throws.
		pet.draw(new Canvas(Bitmap.createBitmap(pet.getWidth(), pet.getHeight(), Bitmap.Config.ARGB_8888)));
	}
}
