/*
 * Shows a dialog inviting the user to sign in to Google, with a benefits text and a header that
 * names the current hatchi. The header text is chosen by the flag passed to the constructor: one
 * format for a missed achievement and one otherwise. The sign-in button hands off to the hosting
 * activity through GoogleLoginClickedListener, set in onAttach; the later button only closes the
 * dialog.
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

public class GoogleUnauthenticatedDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface GoogleLoginClickedListener {
        public void onGoogleLoginClicked();
    }

    /**
     * Set by onAttach from the host activity and used only by the sign-in button.
     */
    private GoogleLoginClickedListener listener;

    /**
     * Set only by the boolean constructor; when built with the empty constructor it stays false
     * and the plain header format is used.
     */
    private boolean mMissedAchievement;

    public GoogleUnauthenticatedDialogFragment(){
        //empty required constructor
    }

    public  GoogleUnauthenticatedDialogFragment(boolean missedAchievement){
        mMissedAchievement = missedAchievement;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_google_not_authenticated, null);
        Typeface hatchiFont = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");

        final TextView header = (TextView) v.findViewById(R.id.textview_header);
        final TextView benefits = (TextView) v.findViewById(R.id.textview_benefits);
        final Button buttonLater = (Button) v.findViewById(R.id.button_later);
        // An empty or null name leaves the header with its layout text, and the flag is then
        // ignored.
        final String hatchisName = HatchiUtils.getCurrentHatchi(getActivity()).mName;
        if(!TextUtils.isEmpty(hatchisName)) {
            // For example, with the flag true and a name, the missed-achievement format is filled
            // with that name; with the flag false the plain format is used.
            if (mMissedAchievement) {
                header.setText(String.format(getActivity().getString(R.string.google_header_hatchi_name_missed_achievement), hatchisName));
            } else {
                header.setText(String.format(getActivity().getString(R.string.google_header_hatchi_name), hatchisName));
            }
        }

        header.setTypeface(hatchiFont);
        benefits.setTypeface(hatchiFont);
        buttonLater.setTypeface(hatchiFont);

        buttonLater.setOnClickListener(this);
        v.findViewById(R.id.sign_in_to_google).setOnClickListener(this);

        getDialog().getWindow()
                .setWindowAnimations(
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
        } else if(v.getId() == R.id.sign_in_to_google) {
            // The host is told before dismissing, so it starts sign-in while this fragment is
            // still attached.
            listener.onGoogleLoginClicked();
            dismiss();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to a host that lacks the interface fails at once, with a message naming
            // it.
            listener = (GoogleLoginClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GoogleLoginClickedListener");
        }
    }
}
