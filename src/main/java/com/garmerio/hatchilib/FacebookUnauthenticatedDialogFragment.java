/*
 * Shows a dialog to a user who is not signed in to Facebook, with a benefits text, a header that
 * names the current hatchi when there is one, and buttons to log in or postpone. Login goes to the
 * hosting activity through FacebookLoginClickedListener, which onAttach casts the activity to;
 * both buttons play a select sound and close the dialog.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class FacebookUnauthenticatedDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface FacebookLoginClickedListener {
        public void onFacebookLoginClicked();
    }

    /**
     * Set by onAttach from the host activity and used only by the login button.
     */
    private FacebookLoginClickedListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_facebook_not_authenticated, null);
        Typeface hatchiFont = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");

        final TextView header = (TextView) v.findViewById(R.id.textview_header);
        final TextView benefits = (TextView) v.findViewById(R.id.textview_benefits);
        final Button buttonLater = (Button) v.findViewById(R.id.button_later);
        // With no current hatchi (all released, as the sanctuary may be opened) or an empty or
        // null name the header keeps its layout text. Otherwise the name fills the format
        // argument of header_hatchi_name.
        final Hatchi current = HatchiUtils.getCurrentHatchi(getActivity());
        final String hatchisName = current == null ? null : current.mName;
        if(!TextUtils.isEmpty(hatchisName)) {
            header.setText(String.format(getActivity().getString(R.string.header_hatchi_name), hatchisName));
        }

        header.setTypeface(hatchiFont);
        benefits.setTypeface(hatchiFont);
        buttonLater.setTypeface(hatchiFont);

        buttonLater.setOnClickListener(this);
        v.findViewById(R.id.button_login_to_facebook).setOnClickListener(this);

        // Window animation, rounded background and no title bar are applied to the dialog created
        // for this fragment.
        getDialog().getWindow().setWindowAnimations(
                R.style.dialog_slide_animations);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_corners_dialog_background);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    @Override
    public void onClick(View v) {
        // The sound plays for every click, before the button is identified.
        MainActivity.playSoundfromService(getActivity().getApplicationContext(), R.raw.select);
        if (v.getId() == R.id.button_later) {
            dismiss();
        } else if(v.getId() == R.id.button_login_to_facebook) {
            // The host is told before dismissing, so it starts the login while this fragment is
            // still attached.
            listener.onFacebookLoginClicked();
            dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to a host that lacks the interface fails at once, with a message naming
            // it.
            listener = (FacebookLoginClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FacebookLoginClickedListener");
        }
    }
}
