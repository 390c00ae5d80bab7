/*
 * Shows a dialog with a fixed header, a benefits text and two buttons, all styled with a custom
 * font. "Later" only dismisses the dialog. The login button notifies the host activity through
 * AppOfTheDayFacebookLoginClickedListener and then dismisses. onAttach casts the host to that
 * interface, so attaching the fragment to an activity that does not implement it fails at once.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AppOfTheDayFacebookUnauthenticatedDialogFragment extends
		DialogFragment implements View.OnClickListener {
	/**
	 * This is assigned in onAttach, which runs before the view exists and therefore before any
	 * click can reach onClick.
	 */
	private AppOfTheDayFacebookLoginClickedListener listener;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_facebook_not_authenticated, null);
        Typeface hatchiFont = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");
        TextView header = (TextView) v.findViewById(R.id.textview_header);
        TextView benefits = (TextView) v.findViewById(R.id.textview_benefits);
        Button buttonLater = (Button) v.findViewById(R.id.button_later);
        header.setText(R.string.thanks_app_of_the_day);
        benefits.setText(R.string.app_of_the_day_fb_benefits);
        header.setTypeface(hatchiFont);
        benefits.setTypeface(hatchiFont);
        buttonLater.setTypeface(hatchiFont);
        buttonLater.setOnClickListener(this);
        v.findViewById(R.id.button_login_to_facebook).setOnClickListener(this);
        // The slide animation and the rounded background are set on the dialog's own window, not
        // on the inflated view.
        getDialog()
                .getWindow()
                .setWindowAnimations(R.style.dialog_slide_animations);
		getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_corners_dialog_background);
        // remove the dialog title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return v;
    }

	
    public void onClick(View v) {
    	// The select sound plays for every click before the ID is checked, so a view with any
    	// other ID only plays the sound.
    	MainActivity.playSoundfromService(getActivity().getApplicationContext(), R.raw.select);
        if(v.getId() == R.id.button_later) {
        	dismiss();
        } else if (v.getId() == R.id.button_login_to_facebook) {
        	// The host is notified before the dialog is dismissed.
        	listener.onAppOfTheDayFacebookLoginClicked();
        	dismiss();
        }
    }
    
    public interface AppOfTheDayFacebookLoginClickedListener {
    	public void onAppOfTheDayFacebookLoginClicked();
    }


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (AppOfTheDayFacebookLoginClickedListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with a message naming the host activity, so a host that
			// does not implement the interface fails at attach time rather than on a later click.
			throw new ClassCastException(activity.toString()
					+ " must implement FacebookLoginClickedListener");
		}
	}


}
