/*
 * Shows a dialog for a user already signed in to Facebook. It fills a welcome header and a rounded
 * profile picture from an asynchronous Graph request, and offers buttons to share, like, log out,
 * change posting settings or finish. Each click plays a select sound, then either acts locally or
 * forwards the action to the hosting activity through FacebookActionListener, which onAttach casts
 * the activity to, so attachment must come before any click. Default shared preferences carry the
 * state shared with the rest of the app: the earned-coins flag, the user's first name, and the two
 * posting toggles that the settings dialog edits and the done button reads.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.net.URL;

import org.json.JSONObject;

public class FacebookAuthenticatedDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Shown in place of the like button while the host handles a like; hidden until then.
     */
    private ProgressBar progressBarLike;
    private Button buttonLikeHatchi;
    private TextView likeHatchi;
    /**
     * Created in onCreateView and later asked by onClick whether write permissions are held, so
     * onClick relies on onCreateView having run.
     */
    private FacebookApiWrapper fb;

    /**
     * Callbacks the host activity must implement; onAttach rejects any host that does not.
     */
    public interface FacebookActionListener {

        public void onFacebookShareHatchiClicked();

        public void onFacebookLogoutClicked();

        public void onFacebookLikeHatchiClicked();
    }

    private FacebookActionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_facebook_authenticated, null);
        fb = new FacebookApiWrapper();
        // The wrapper is set up against the activity here, before any click can query or request
        // its permissions.
        fb.initialiseFb(null, getActivity());
        Typeface hatchiFont = Typeface.createFromAsset(getActivity().getAssets(), "KappluschEF.otf");

        // Starts the header and picture request before the other views are looked up; the response
        // arrives later, so the header and picture change after this method has returned.
        initAndRequestFacebookInformation(v, hatchiFont);

        progressBarLike = (ProgressBar) v.findViewById(R.id.progressbar_liking);

        final Button buttonFbSettings = (Button) v.findViewById(R.id.button_fb_settings);

        final Button buttonPostHatchi = (Button) v.findViewById(R.id.button_post_hatchi);
        final TextView postHatchi = (TextView) v.findViewById(R.id.textview_post_hatchi);

        buttonLikeHatchi = (Button) v.findViewById(R.id.button_like);
        likeHatchi = (TextView) v.findViewById(R.id.textview_like_hatchi_text);

        // The flag is only read here and defaults to false. When true the like button is hidden
        // and never gets a click listener, so the like action cannot be offered again.
        boolean hasEarntCoinsForLikingHatchiPage = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("prefs_earned_coins", false);
        if (hasEarntCoinsForLikingHatchiPage) {
            showThanksForLikingMessage();
        } else {
            buttonLikeHatchi.setOnClickListener(this);
        }

        postHatchi.setTypeface(hatchiFont);
        buttonPostHatchi.setTypeface(hatchiFont);
        likeHatchi.setTypeface(hatchiFont);
        buttonLikeHatchi.setTypeface(hatchiFont);
        buttonFbSettings.setTypeface(hatchiFont);

        Button buttonLogout = (Button) v.findViewById(R.id.button_log_out);
        Button buttonDone = (Button) v.findViewById(R.id.button_done);
        buttonPostHatchi.setOnClickListener(this);
        buttonLogout.setOnClickListener(this);
        buttonDone.setOnClickListener(this);
        buttonFbSettings.setOnClickListener(this);

        buttonLogout.setTypeface(hatchiFont);
        buttonDone.setTypeface(hatchiFont);


        // Window animation, rounded background and no title bar are applied to the dialog that
        // DialogFragment created for this fragment.
        getDialog().getWindow().setWindowAnimations(
                R.style.dialog_slide_animations);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_corners_dialog_background);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    /**
     * Replaces the like prompt with the thanks text and removes the button; called only when the
     * earned-coins flag is set.
     */
    private void showThanksForLikingMessage() {
        likeHatchi.setText("Thanks for liking us! You earnt 500 coins.");
        buttonLikeHatchi.setVisibility(View.GONE);
    }

    /**
     * Sets the header font and a placeholder picture, then sends a GET for the "me" node with the
     * current access token; executeAsync returns at once and the callback fills in the name and
     * picture when the response comes.
     */
    public void initAndRequestFacebookInformation(View v, Typeface hatchiFont) {
        final TextView header = (TextView) v.findViewById(R.id.textview_welcome);
        header.setTypeface(hatchiFont);

        final ImageView profilePic = (ImageView) v.findViewById(R.id.profile_pic);
        profilePic.setImageResource(R.drawable.profile_picture_template);

        Bundle bundle = new Bundle();
        // The callback reads picture.data.url and first_name, so both fields must stay in this
        // list; the size modifiers ask for a 150 by 150 picture.
        bundle.putString("fields", "picture.height(150).width(150),first_name");

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me",
                bundle, HttpMethod.GET,
                new GraphRequest.Callback() {

                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d("FB", "initAndRequestFacebookInformation respond:");
                        Log.d("FB", response.toString());
                        JSONObject graphObject = response.getJSONObject();
                        // A response with no JSON body leaves the placeholder picture and the
                        // layout's header text untouched.
                        if (graphObject != null) {
                            try {
                                // A missing key throws JSONException into the catch below; the URL
                                // is read first, so a missing picture also stops the name from
                                // being stored or shown.
                                String url = graphObject.getJSONObject("picture").getJSONObject("data").getString("url");
                                String usersFirstName = graphObject.getString("first_name");
                                // Kept for the personalised notifications; logout clears it.
                                PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("usersfirstnamefb", usersFirstName).commit();
                                // The welcome string takes the first name as its format argument.
                                header.setText(getResources().getString(R.string.welcome, usersFirstName));
                                int profilePicSize = (int) getActivity().getResources().getDimension(R.dimen.fb_profile_pic_size);
                                // The picture is downloaded from the returned URL, squashed or
                                // stretched to a square of the fb_profile_pic_size dimension, then
                                // given corners of radius 10 pixels.
                                Bitmap profilePicUnscaled = BitmapFactory.decodeStream(new URL(url).openConnection().getInputStream());
                                Bitmap bitmap = getRoundedCornerBitmap(Bitmap.createScaledBitmap(profilePicUnscaled, profilePicSize, profilePicSize, false), 10);
                                profilePic.setImageBitmap(bitmap);
                            } catch (Exception e) {
                                Log.e("Hatchi", "Failed to get users profile picture", e);
                            }
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Paints an opaque rounded rectangle on a transparent bitmap of the same size and config, then
     * draws the source with SRC_IN, which keeps source pixels only where the mask has alpha. For a
     * 150 by 150 input and roundPx 10, the result is 150 by 150 with transparent corners of radius
     * 10.
     */
    private Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(output);

        // Under SRC_IN only this colour's alpha matters; its RGB never reaches the output.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        paint.setColor(color);
        // Clearing to fully transparent makes everything outside the rounded rectangle alpha 0,
        // which SRC_IN then keeps empty.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    @Override
    public void onClick(View v) {
        // The sound plays for every click before the button is identified.
        MainActivity.playSoundfromService(getActivity().getApplicationContext(), R.raw.select);
        if (v.getId() == R.id.button_done) {
            // Write permissions are requested only when they are missing and at least one posting
            // toggle is on; both toggles default to true when never set, so a fresh install asks.
            // The dialog closes either way.
            if(!fb.hasWritePermissions()) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                boolean postAchievements = prefs.getBoolean("fbpostachievements", true);
                boolean postItemsBought = prefs.getBoolean("fbpostitemsbought", true);
                if (postAchievements || postItemsBought) {
                    fb.requestWritePermissions();
                }
            }
            dismiss();
        } else if (v.getId() == R.id.button_log_out) {
            listener.onFacebookLogoutClicked();
            dismiss();
        } else if(v.getId() == R.id.button_like) {
            // The button is swapped for the progress bar before the host is told, then the dialog
            // closes.
            buttonLikeHatchi.setVisibility(View.GONE);
            progressBarLike.setVisibility(View.VISIBLE);
            listener.onFacebookLikeHatchiClicked();
            dismiss();
        } else if(v.getId() == R.id.button_post_hatchi) {
            // Sharing leaves this dialog open, unlike the other actions.
            listener.onFacebookShareHatchiClicked();
        } else if(v.getId() == R.id.button_fb_settings) {
            createFbSettingsDialog().show();
        }
    }

    /**
     * Builds a checkbox list from the fb_settings array, checked from the two preferences (default
     * true). Index 0 maps to fbpostachievements and 1 to fbpostitemsbought, so the array order
     * must match. Each toggle is committed at once, so no later step can undo it.
     */
    private AlertDialog createFbSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean postAchievements = prefs.getBoolean("fbpostachievements", true);
        boolean postItemsBought = prefs.getBoolean("fbpostitemsbought", true);

        builder.setTitle(R.string.facebook_activity_settings)
                .setMultiChoiceItems(R.array.fb_settings, new boolean[]{postAchievements, postItemsBought},
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                if(which == 0) {
                                    prefs.edit().putBoolean("fbpostachievements", isChecked).commit();
                                } else if (which == 1) {
                                    prefs.edit().putBoolean("fbpostitemsbought", isChecked).commit();
                                }
                            }
                        })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Pressing OK closes the alert and also calls this fragment's dismiss,
                        // closing the Facebook dialog behind it.
                        dismiss();
                    }
                });

        return builder.create();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails here with a message naming it,
            // instead of failing later at the first click.
            listener = (FacebookActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement FacebookActionListener");
        }
    }
}
