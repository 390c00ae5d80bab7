/*
 * Shows a dialog for a player signed in to Google Play Games, with a welcome header and buttons
 * for achievements, battling, logout and done. The Player passed to the constructor supplies the
 * display name; built with the empty constructor, the header keeps its layout text. Every click
 * plays a select sound, then either calls the GoogleActionListener host set in onAttach or starts
 * MultiplayerActivity, and always ends by dismissing the dialog.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.games.Player;

public class GoogleAuthenticatedDialogFragment extends DialogFragment implements View.OnClickListener {

    public interface GoogleActionListener {
        public void onGoogleLogoutClicked();
        public void onViewAchievementsClicked();
    }

    private Button mAchievementsButton;
    private Button mBattleButton;
    private TextView mTitle;
    private ImageView mUserImage;
    /**
     * Set only by the Player constructor and not stored in arguments, so an instance built through
     * the empty constructor has no player and shows no name.
     */
    private Player mPlayer;
    private GoogleActionListener listener;
    private Typeface hatchiFont;

    /**
     * Lets the framework recreate the fragment; the player is then null.
     */
    public GoogleAuthenticatedDialogFragment(){
        //required empty constructor
    }

    public GoogleAuthenticatedDialogFragment(Player player){
        mPlayer = player;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_google_authenticated, null);

        hatchiFont = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");

        mAchievementsButton = (Button) v.findViewById(R.id.button_achievements);
        mAchievementsButton.setOnClickListener(this);
        mAchievementsButton.setTypeface(hatchiFont);

        mBattleButton = (Button) v.findViewById(R.id.button_battling);
        mBattleButton.setOnClickListener(this);
        mBattleButton.setTypeface(hatchiFont);


        final Button buttonLogout = (Button) v.findViewById(R.id.button_log_out);
        final Button buttonDone = (Button) v.findViewById(R.id.button_done);
        buttonLogout.setOnClickListener(this);
        buttonDone.setOnClickListener(this);

        buttonLogout.setTypeface(hatchiFont);
        buttonDone.setTypeface(hatchiFont);

        mTitle = (TextView) v.findViewById(R.id.textview_welcome);
        mTitle.setTypeface(hatchiFont);


        mUserImage = (ImageView) v.findViewById(R.id.profile_pic);
        // Placeholder image; nothing in this class replaces it.
        mUserImage.setImageResource(R.drawable.profile_picture_template);

        getDialog().getWindow().setWindowAnimations(
                R.style.dialog_slide_animations);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_corners_dialog_background);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Must run after mTitle has been looked up above, since it writes to that view.
        setPlayerDetails();

        return v;
    }

    private Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * Fills the welcome string with the player's display name; with no player the header is left
     * as inflated.
     */
    public void setPlayerDetails(){
        if(mPlayer != null){
            mTitle.setText(getResources().getString(R.string.welcome, mPlayer.getDisplayName()));
        }
    }

    @Override
    public void onClick(View v) {
        MainActivity.playSoundfromService(getActivity().getApplicationContext(), R.raw.select);
        // Done has no action of its own; the dismiss after the branches closes the dialog.
        if (v.getId() == R.id.button_done) {
            // only dismisses the dialog
        } else if (v.getId() == R.id.button_log_out) {
            listener.onGoogleLogoutClicked();
        } else if(v.getId() == R.id.button_achievements) {
            // The achievements button is hidden before the host is asked to show achievements.
            mAchievementsButton.setVisibility(View.GONE);
            listener.onViewAchievementsClicked();
        } else if(v.getId() == R.id.button_battling) {
            // Battling opens MultiplayerActivity directly rather than going through the listener.
            getActivity().startActivity(new Intent(getActivity(), MultiplayerActivity.class));
        }
        // Runs for every click, including an id that matched no branch.
        dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming it.
            listener = (GoogleActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement GoogleActionListener");
        }
    }
}
