/*
 * Shows one Hatchi as a card: a portrait, its name, trait with a gender icon, and owner name. The
 * XML direction attribute decides whether the left or right layout is inflated, then init finds
 * the child views, setDetails fills them from a Hatchi, and saveHatchiImageToCache passes the
 * portrait to ImageUtils.
 */
package com.garmerio.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmerio.hatchilib.Hatchi;
import com.garmerio.hatchilib.R;

public class HatchiCard extends LinearLayout {

	/**
	 * Left layout is the default; only the direction value matching the "right" string resource
	 * switches it.
	 */
	boolean mLeftView = true;
	
	PortraitHatchiView mHatchiView;
	TextView mHatchiNameView;
	TextView mPlayNameView;
	TextView mHatchiTraitView;
	
	public HatchiCard(Context context) {
		super(context);
		
		init();
	}

	public HatchiCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// The attribute must be read before init(), because init chooses the layout from
		// mLeftView.
		TypedArray array = context.obtainStyledAttributes(attrs, 
				R.styleable.hatchi_card);
		if(array != null) {
			String value = array.getString(R.styleable.hatchi_card_direction);
			if(value != null && value.equals(getResources().getString(R.string.right))) 
				mLeftView = false;
			// Recycling returns the styled attribute array to the system once the value has been
			// read.
			array.recycle();
		}
		
		init();
	}

	public void init() {

		int layout = mLeftView ? R.layout.hatchi_card_left : R.layout.hatchi_card_right;
		// Inflating with this as root attaches the layout as children of the card.
		View base = inflate(getContext(), layout, this);
		
		mHatchiNameView = (TextView) base.findViewById(R.id.hatchi_name);
		mPlayNameView = (TextView) base.findViewById(R.id.hatchi_owner);
		mHatchiTraitView = (TextView) base.findViewById(R.id.hatchi_trait);
		mHatchiView = (PortraitHatchiView) base.findViewById(R.id.hatchi_view);
	}
	
	public void setDetails(Hatchi currentHatchi) {

		// A null Hatchi leaves the card showing whatever it displayed before.
		if(currentHatchi != null) {

			mHatchiView.setHatchi(currentHatchi);
			mHatchiNameView.setText(currentHatchi.mName);
			mHatchiTraitView.setText(currentHatchi.mTrait);
			int genderIcon = (currentHatchi.mGenderIsMale) ? R.drawable.icon_gender_male : R.drawable.icon_gender_female;
			// The gender icon sits to the left of the trait text at its own intrinsic size.
			mHatchiTraitView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(genderIcon), null, null, null);
			mPlayNameView.setText(currentHatchi.mOwner);
		}
	}
	
	public String saveHatchiImageToCache() {
		return ImageUtils.saveHatchiImageToCache(mHatchiView);
	}
}
