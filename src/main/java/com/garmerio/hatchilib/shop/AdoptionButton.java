/*
 * Compound view that inflates the adoption_button layout into itself and shows one offered pet:
 * four text labels for name, age, era and trait, plus a picture. The constructor finds the child
 * views and gives each label a font loaded from the app's assets. Callers then fill the labels
 * through the setters, one at a time or all four at once with setDetails.
 */
package com.garmerio.hatchilib.shop;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmerio.hatchilib.R;

public class AdoptionButton extends RelativeLayout {
	TextView nameText, ageText, eraText, traitText;
	ImageView pic;
	private Typeface mFont;
	
	/**
	 * Two-argument constructor, the form used when this view is declared in an XML layout;
	 * inflating with this as the root puts the layout's views inside this RelativeLayout.
	 */
	public AdoptionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    layoutInflater.inflate(R.layout.adoption_button, this);
	   
	    nameText = (TextView) findViewById(R.id.name);
	    ageText = (TextView) findViewById(R.id.age);
	    eraText = (TextView) findViewById(R.id.era);
	    traitText = (TextView) findViewById(R.id.trait);
	    pic = (ImageView) findViewById(R.id.image);
	    
		mFont = Typeface.createFromAsset(context.getAssets(), "KappluschEF.otf");
		nameText.setTypeface(mFont);
		ageText.setTypeface(mFont);
		eraText.setTypeface(mFont);
		traitText.setTypeface(mFont);
	}

	
	public void setName(String n) {
		nameText.setText(n);
	}
	
	public void setAge(String a) {
		ageText.setText(a);
	}
	
	public void setEra(String e) {
		eraText.setText(e);
	}
	
	public void setTrait(String t) {
		traitText.setText(t);
	}
	
	public void setPic(int i) {
		pic.setImageResource(i);
	}
	
	/**
	 * Sets the four labels together; the picture still needs setPic with a drawable resource id.
	 */
	public void setDetails(String n, String a, String e, String t) {
		nameText.setText(n);
		ageText.setText(a);
		eraText.setText(e);
		traitText.setText(t);
	}
}
