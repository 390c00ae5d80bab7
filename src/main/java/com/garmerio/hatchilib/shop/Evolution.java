/*
 * Builds the guide at runtime from the static tables. onCreate reads the "type" extra, titles the
 * screen from the shop data, and chooses a table of forms and a matching table of branch labels.
 * For each stage it adds a heading from makeText, then a row from makeRow. Each stage has twice as
 * many cells as the one before, so every cell is half as wide and sits centred under its parent.
 */
package com.garmerio.hatchilib.shop;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerio.hatchilib.R;

/**
 * Evolution guide, opened from the inventory with the guide's object id as extra "type": 13 for
 * normal eggs, 301 mysterious, 302 mountain, 303 botanical. It shows each stage as a row, every
 * form under the form it grows from, with what decides the branch (as HeartService evolves).
 */
public class Evolution extends Activity {

	/**
	 * Indexed by the stage index of the form tables. Every form table has exactly four stages, so
	 * STAGES[stage] stays in range.
	 */
	private static final String[] STAGES = { "Baby", "Child - after 1 day", "Teen - after 3 days",
			"Adult - after 5 days" };

	private static final String SMART = "smarter";
	private static final String ACTIVE = "more active";
	private static final String LEAN = "lean diet";
	private static final String RICH = "rich diet";
	private static final String HAPPY = "happy 76+";
	private static final String UNHAPPY = "happy 0-75";

	/**
	 * Forms of each stage, left to right; each form splits into the next two of the next stage.
	 */
	private static final int[][] NORMAL = {
			{ R.drawable.baby1 },
			{ R.drawable.childa1, R.drawable.childb1 },
			{ R.drawable.teenaa1, R.drawable.teenab1, R.drawable.teenba1, R.drawable.teenbb1 },
			{ R.drawable.adultaaa1, R.drawable.adultaab1, R.drawable.adultaba1, R.drawable.adultabb1,
					R.drawable.adultbaa1, R.drawable.adultbab1, R.drawable.adultbba1, R.drawable.adultbbb1 } };
	/**
	 * Each row has the same length as the matching NORMAL row, and entry i is shown under form i.
	 * Neighbouring pairs label the two children of one parent: childa1 shows SMART and childb1
	 * shows ACTIVE. An empty string shows no label.
	 */
	private static final String[][] NORMAL_WHY = {
			{ "" },
			{ SMART, ACTIVE },
			{ LEAN, RICH, LEAN, RICH },
			{ HAPPY, UNHAPPY, HAPPY, UNHAPPY, HAPPY, UNHAPPY, HAPPY, UNHAPPY } };

	/**
	 * Each special egg has a single child, so its row sizes are 1, 1, 2 and 4. These match
	 * SPECIAL_WHY, where the child's label is empty.
	 */
	private static final int[][] MYSTERIOUS = {
			{ R.drawable.m_baby1 },
			{ R.drawable.m_child1 },
			{ R.drawable.m_teena1, R.drawable.m_teenb1 },
			{ R.drawable.m_adultaa1, R.drawable.m_adultab1, R.drawable.m_adultba1, R.drawable.m_adultbb1 } };
	private static final int[][] MOUNTAIN = {
			{ R.drawable.mountain_baby_1 },
			{ R.drawable.mountain_child_a_1 },
			{ R.drawable.mountain_teen_aa_1, R.drawable.mountain_teen_ab_1 },
			{ R.drawable.mountain_adult_aaa_1, R.drawable.mountain_adult_aab_1,
					R.drawable.mountain_adult_aba_1, R.drawable.mountain_adult_abb_1 } };
	private static final int[][] BOTANICAL = {
			{ R.drawable.botanical_baby_1 },
			{ R.drawable.botanical_child_a_1 },
			{ R.drawable.botanical_teen_aa_1, R.drawable.botanical_teen_ab_1 },
			{ R.drawable.botanical_adult_aaa_1, R.drawable.botanical_adult_aab_1,
					R.drawable.botanical_adult_aba_1, R.drawable.botanical_adult_abb_1 } };
	/**
	 * The special eggs all branch alike: one child, then smarts, then happiness.
	 */
	private static final String[][] SPECIAL_WHY = {
			{ "" },
			{ "" },
			{ SMART, ACTIVE },
			{ HAPPY, UNHAPPY, HAPPY, UNHAPPY } };

	private Typeface mFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evolution);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mFont = Typeface.createFromAsset(getAssets(), "KappluschEF.otf");

		// The guide id is the fallback when the extra is missing. Any id other than the three
		// special ones takes the default branch below and shows the normal chain.
		int type = getIntent().getIntExtra("type", InventoryFragment.EVOLUTION_GUIDE_ID);

		TextView title = (TextView) findViewById(R.id.title);
		title.setTypeface(mFont);
		// The guide is titled with its own name from the shop data.
		InventoryItem guide = BasketList.getInventoryItemForObjectId(getAssets(), type, null, null);
		title.setText(guide != null ? guide.name : "Evolution Guide");

		TextView done = (TextView) findViewById(R.id.done);
		done.setTypeface(mFont);
		done.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		int[][] forms;
		// SPECIAL_WHY is the default, and only the default branch swaps in NORMAL_WHY. This keeps
		// every form table paired with a label table of the same shape.
		String[][] reasons = SPECIAL_WHY;
		switch (type) {
		case InventoryFragment.MYSTERIOUS_GUIDE_ID:
			forms = MYSTERIOUS;
			break;
		case InventoryFragment.MOUNTAIN_GUIDE_ID:
			forms = MOUNTAIN;
			break;
		case InventoryFragment.BOTANICAL_GUIDE_ID:
			forms = BOTANICAL;
			break;
		default:
			forms = NORMAL;
			reasons = NORMAL_WHY;
			break;
		}

		LinearLayout chain = (LinearLayout) findViewById(R.id.evolution_chain);
		for (int stage = 0; stage < forms.length; stage++) {
			chain.addView(makeText(STAGES[stage], 18));
			chain.addView(makeRow(forms[stage], reasons[stage]));
		}
	}

	/**
	 * Equal cells across the width, so a form sits above the two it can become.
	 */
	private LinearLayout makeRow(int[] images, String[] reasons) {
		LinearLayout row = new LinearLayout(this);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Converts 48 dp to pixels. At a density of 2.0 each image is 96 px tall.
		int imageHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				getResources().getDisplayMetrics());
		for (int i = 0; i < images.length; i++) {
			LinearLayout cell = new LinearLayout(this);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			// A width of 0 with weight 1 splits the row evenly. In the normal chain, the child
			// centres fall at 1/4 and 3/4 of the width, and their teens at 1/8 and 3/8. The 1/4
			// child is therefore centred over its pair.
			cell.setLayoutParams(new LinearLayout.LayoutParams(0,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1));

			ImageView image = new ImageView(this);
			image.setImageResource(images[i]);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			image.setAdjustViewBounds(true);
			image.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					imageHeight));
			cell.addView(image);

			// Cells with an empty reason, such as the baby, get only the image.
			if (reasons[i].length() > 0)
				cell.addView(makeText(reasons[i], 10));

			row.addView(cell);
		}
		return row;
	}

	private TextView makeText(String text, int sizeSp) {
		TextView view = new TextView(this);
		view.setText(text);
		view.setTypeface(mFont);
		// Opaque black in ARGB form.
		view.setTextColor(0xFF000000);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		view.setGravity(Gravity.CENTER_HORIZONTAL);
		view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}
}
