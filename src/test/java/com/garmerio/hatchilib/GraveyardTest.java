/*
 * Checks the graveyard screens against grave rows written straight into the app's death table
 * through DbHelper. It pages through two graves and reads each shown field, checks the feedback
 * mail intent, and closes the empty graveyard. HatchiTestCase provides a fresh database for each
 * test.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GraveyardTest extends HatchiTestCase {

	/** A grave row with the columns of the app's grave table. */
	private static void bury(String name, String type, String stage, String gender, String trait, int day, int month, int year, int daysAlive) {
		// The keys must match the table's column names exactly, or the screen cannot read the row
		// back.
		ContentValues v = new ContentValues();
		v.put("petName", name);
		v.put("pet_type_db", type);
		v.put("pet_stage_db", stage);
		v.put("gender_db", gender);
		v.put("trait", trait);
		v.put("day", day);
		v.put("month", month);
		v.put("year", year);
		v.put("daysAlive", daysAlive);
		// Writes through the same process-wide helper the screen reads from.
		DbHelper.getInstance(RuntimeEnvironment.getApplication()).insert(Constants.PET_DEATH_TABLE, v);
	}

	/**
	 * The grave inserted last is shown first, as page one of two. Back on the first page and
	 * forward on the last page both leave the page unchanged. The death date shows day and month
	 * without zero padding, joined by dots with the year, and the age comes from the days-alive
	 * column.
	 */
	@Test
	public void twoGravesPageNewestFirstAndStopAtTheEnds() {
		bury("Pip", Constants.BABY, "Baby", "Male", "Lazy", 1, 11, 2023, 3);
		bury("Bo", Constants.TEEN_AB, "Teen", "Female", "Brave", 5, 3, 2024, 12);
		GraveyardActivity g = Robolectric.buildActivity(GraveyardActivity.class).setup().get();

		String[] bo = { "1 / 2", "Bo", "Teen", "Female", "Brave", "5.3.2024", "Aged 12 days" };
		String[] pip = { "2 / 2", "Pip", "Baby", "Male", "Lazy", "1.11.2023", "Aged 3 days" };
		assertGrave(g, bo, Constants.TEEN_AB);
		g.findViewById(R.id.backButton).performClick();
		assertGrave(g, bo, Constants.TEEN_AB);
		g.findViewById(R.id.forwardButton).performClick();
		assertGrave(g, pip, Constants.BABY);
		g.findViewById(R.id.forwardButton).performClick();
		assertGrave(g, pip, Constants.BABY);
		g.findViewById(R.id.backButton).performClick();
		assertGrave(g, bo, Constants.TEEN_AB);

		// Done closes the screen.
		g.findViewById(R.id.done).performClick();
		assertTrue(g.isFinishing());
	}

	/**
	 * Reads the seven text views in the same order as the expected arrays. It also checks the
	 * static pet type, which the screen sets to the type of the grave it shows.
	 */
	private static void assertGrave(GraveyardActivity g, String[] expected, String type) {
		int[] ids = { R.id.pageNo, R.id.name, R.id.stage, R.id.gender, R.id.trait, R.id.death_date, R.id.age };
		String[] shown = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			shown[i] = ((TextView) g.findViewById(ids[i])).getText().toString();
		assertArrayEquals(expected, shown);
		assertEquals(type, GraveyardActivity.petType);
	}

	/**
	 * Feedback sends a mail with exactly one recipient and the subject the test gives.
	 */
	@Test
	public void feedbackSendsMailWithTheBuildSubject() {
		bury("Bo", Constants.TEEN_AB, "Teen", "Female", "Brave", 5, 3, 2024, 12);
		GraveyardActivity g = Robolectric.buildActivity(GraveyardActivity.class).setup().get();

		g.findViewById(R.id.feedback).performClick();

		Intent mail = shadowOf(g).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hatchi Android v1.0 feedback (F)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(1, mail.getStringArrayExtra(Intent.EXTRA_EMAIL).length);
	}

	/**
	 * With no graves, the separate empty screen also closes on Done.
	 */
	@Test
	public void emptyGraveyardClosesOnDone() {
		GraveyardEmpty empty = Robolectric.buildActivity(GraveyardEmpty.class).setup().get();
		empty.findViewById(R.id.done).performClick();
		assertTrue(empty.isFinishing());
	}
}
