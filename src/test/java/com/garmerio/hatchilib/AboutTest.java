/*
 * Tests the About screen. One test checks that its help list holds 44 images and shows them in
 * resource order. The other checks that feedback starts a plain-text mail intent and that Done
 * finishes the activity.
 */
package com.garmerio.hatchilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutTest extends HatchiTestCase {

	@Test
	public void listsTheHelpImagesInOrder() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		ListAdapter help = ((ListView) about.findViewById(R.id.helpListView)).getAdapter();

		// Position 11 is the first image of the second group, and 43 is the last.
		assertEquals(44, help.getCount());
		assertEquals(R.drawable.hatchi_help_0_00, shownImage(help, 0, about));
		assertEquals(R.drawable.hatchi_help_1_00, shownImage(help, 11, about));
		assertEquals(R.drawable.hatchi_help_3_10, shownImage(help, 43, about));
	}

	private static int shownImage(ListAdapter adapter, int position, AboutActivity about) {
		// Builds each row with a new FrameLayout as parent, then reads the resource id its image
		// was created from.
		ImageView image = (ImageView) adapter.getView(position, null, new FrameLayout(about)).findViewById(R.id.helpItemImageView);
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void feedbackSendsMailWithTheBuildSubjectAndDoneCloses() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The subject asserted below is the one built while hasPurchased is true.
		PreferenceManager.getDefaultSharedPreferences(about).edit().putBoolean("hasPurchased", true).commit();

		about.findViewById(R.id.feedback).performClick();

		Intent mail = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Hatchi Android v1.0 feedback (F,UG)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("text/plain", mail.getType());
		// The body begins with two blank lines before the "Sent from " line.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("\n\nSent from "));
		about.findViewById(R.id.button_done).performClick();
		assertTrue(about.isFinishing());
	}
}
