/*
 * Shows a dialog announcing an item found in a mystery box: three texts and a picture layered over
 * a starburst, in a custom font and in an untitled, rounded, animated window. Callers fill it
 * through setArguments before showing it. onSaveInstanceState and onCreateView carry the texts and
 * image id across recreation, and the dismiss button closes the dialog and then calls the
 * listener.
 */
package com.garmerio.hatchilib.shop;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garmerio.hatchilib.R;

public class OpenedMysteryBoxFragmentDialog extends DialogFragment implements View.OnClickListener {

	private String title;
	private String subTitle;
	private String description;
	private int imageToShow;
	private OnMysteryBoxOpenedListener listener;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_opened_mystery_box, null);
		// Saved values take precedence; after recreation the fields hold only the defaults of a
		// fresh instance until they are restored here.
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("title");
			subTitle = savedInstanceState.getString("subTitle");
			description = savedInstanceState.getString("description");
			imageToShow = savedInstanceState.getInt("imageToShow");
		}
		
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");
		
		Button button = (Button)v.findViewById(R.id.button_dismiss);
		button.setOnClickListener(this);
		TextView textViewCongrats = (TextView)v.findViewById(R.id.textview_congrats);
		TextView textViewYouHaveFound = (TextView)v.findViewById(R.id.textview_youve_found);
		TextView textViewDescription = (TextView)v.findViewById(R.id.textview_description);
		ImageView itemFound = (ImageView)v.findViewById(R.id.imageview_item_found);
		
		button.setTypeface(font);
		textViewDescription.setTypeface(font);
		textViewDescription.setText(description);
		
		textViewCongrats.setTypeface(font);
		textViewCongrats.setText(title);
		
		textViewYouHaveFound.setTypeface(font);
		textViewYouHaveFound.setText(subTitle);
		
		Resources r = getResources();
		Drawable[ ] layers = new Drawable[2];
		layers[0] = r.getDrawable(R.drawable.starburst);	    //bottom layer
		// imageToShow must be a valid drawable id; the default 0 of an instance never given
		// arguments makes getDrawable throw Resources.NotFoundException.
		layers[1] = r.getDrawable(imageToShow);	    //top layer
		LayerDrawable layerDrawable = new LayerDrawable(layers);	    //draw layer drawable
		// With a 200-pixel starburst and a 120-pixel item, the top layer is inset by 80 on every
		// side; an item taller than the starburst gives a negative inset.
		int difference = layers[0].getIntrinsicHeight() - layers[1].getIntrinsicHeight();
		
	    //Give padding to top layer drawable
		layerDrawable.setLayerInset(1, difference, difference, difference, difference);
		itemFound.setImageDrawable(layerDrawable);	    //Set LayerDrawable as ImageImageView image
		
		getDialog().getWindow().setWindowAnimations(R.style.dialog_slide_animations);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_corners_dialog_background);
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		return v;
	}

	/**
	 * The listener is not saved, so after recreation it is null and dismissing notifies nobody.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("title", title);
		outState.putString("subTitle", subTitle);
		outState.putString("description", description);
		outState.putInt("imageToShow", imageToShow);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, so the callback sees a dialog that is
		// already closing.
		if (v.getId() == R.id.button_dismiss) {
			dismiss();
			if (listener != null)
				listener.onMysteryBoxOpened();
		}
	}
	
	/**
	 * Plain field setter, not the Bundle-based setArguments. All but the listener are kept in the
	 * saved state when the dialog is recreated.
	 */
	public void setArguments(String title, String subTitle, String description, int imageToShow, OnMysteryBoxOpenedListener listener) {
		this.title = title;
		this.subTitle = subTitle;
		this.description = description;
		this.imageToShow = imageToShow;
		this.listener = listener;
	}
	
	public interface OnMysteryBoxOpenedListener {
		void onMysteryBoxOpened();
	}
}
