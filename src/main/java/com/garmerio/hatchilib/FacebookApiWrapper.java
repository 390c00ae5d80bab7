/*
 * Wraps the Facebook SDK for the game: login with publish permission, Graph posts for purchases
 * and achievements, share dialogs, and gift game requests, plus reading and deleting incoming
 * requests. initialiseFb must run first. It stores the host activity, initializes the SDK and
 * creates the CallbackManager that the login and dialog callbacks register on. The host must
 * forward onActivityResult for those callbacks to fire. The SDK's current access token is the
 * shared login state, and the posting methods check it through isAuthenticated and
 * hasWritePermissions before sending.
 */
package com.garmerio.hatchilib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookApiWrapper {
	
	private Activity activity;

	/**
	 * The single permission requested at login and required by hasWritePermissions.
	 */
	private List<String> writePermissions = Arrays.asList("publish_actions");

	public static final int FACEBOOK_REQUEST_WRITE_PERMISSIONS = 100;
	/**
	 * Preference key for the user's Facebook id, cleared by logout.
	 */
	private static final String FACEBOOK_ID = "u_fb_id";

    /**
     * Null until initialiseFb runs; onActivityResult and every dialog registration use it, so
     * calling them earlier throws.
     */
    CallbackManager callbackManager;

    private FacebookCallback callback;

    public interface OnFoundFriendsListener {
        public void FoundFriends(JSONArray friends);
    }

	public interface FacebookLoginListener {
		public void onLoggedIn();
	}

	public interface OnItemSentListener {
		public void itemSent(int item_id);
	}

    /**
     * Set by the three-argument initialiseFb or by login; each call replaces the previous
     * listener.
     */
    private FacebookLoginListener listener;

    private boolean shouldShowSignedOutToast = false;

    /**
     * Public initialization method that allows setting a login success listener
     * @param savedInstanceState
     * @param hostActivity
     * @param loggedInListener Listener that fires once a user has logged in.
     */
	public void initialiseFb(Bundle savedInstanceState, Activity hostActivity, FacebookLoginListener loggedInListener) {
        this.listener = loggedInListener;
        initialiseFb(savedInstanceState, hostActivity);
	}

	/**
	 * Leaves the listener as it was, so an earlier one still fires on the next successful login.
	 */
	public void initialiseFb(Bundle savedInstanceState, Activity hostActivity) {
		activity = hostActivity;

        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        callback = new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Login success goes on to what asked for it (a share, a gift).
                if (listener != null) {
                    listener.onLoggedIn();
                }
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {

            }
        };

        // Only onSuccess does anything; a cancelled or failed login does not call the listener.
        LoginManager.getInstance().registerCallback(callbackManager, callback);
	}

	public void onResume() {

	}

	public void onStart() {

	}

	public void onStop() {

	}

	public void onPause() {

	}

	public void onDestroy() {

	}

	/**
	 * Feeds the activity result to the CallbackManager, which routes it to the login, share and
	 * game request callbacks registered on it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	public void onSaveInstanceState(Bundle outState) {
	}

    /**
     * Logs out of the SDK and clears the stored first name to an empty string. Putting null for
     * the id key removes it; commit writes synchronously.
     */
    public void logout() {
        shouldShowSignedOutToast = true;
        LoginManager.getInstance().logOut();
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(activity);
        prfs.edit().putString("usersfirstnamefb", "").putString(FACEBOOK_ID, null).commit();
    }

	public void requestWritePermissions() {
		// Prompts only when the permission is missing, which includes having no access token at
		// all.
		if (!hasWritePermissions()) {
            LoginManager.getInstance().logInWithPublishPermissions(activity, writePermissions);
		}
	}

	public boolean hasWritePermissions() {
		if (!isAuthenticated()) {
            Log.d("FB", "hasWritePermissions Current Access Token is null");
			return false;
		}
		else {
			// Checks the granted permission set of the current token against writePermissions.
			return AccessToken.getCurrentAccessToken().getPermissions().containsAll(writePermissions);
		}
	}

    /**
     * The listener is stored even when a token already exists; then no login is started and the
     * listener is not called.
     */
    public void login(FacebookLoginListener listener) {
        this.listener = listener;

        if(AccessToken.getCurrentAccessToken() == null) {
            // Prompt for login with publish permissions when there is no access token
            LoginManager.getInstance().logInWithPublishPermissions(activity, writePermissions);
        }
    }

    /**
     * Posts the custom buy action with the given object id as "item". It does nothing when the
     * user lacks write permission, and the response is only logged.
     */
    public void sendGraphStoryAboutBoughtObject(String fbGraphStoryId) {
        if(isAuthenticated() && hasWritePermissions()) {
            Bundle params = new Bundle();
            params.putString("item", fbGraphStoryId);

            GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/hatchiapp:buy", params, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    Log.d("FB", "sendGraphStoryAboutBoughtObject respond:");
                    Log.d("FB", response.toString());
                }
            });

            request.executeAsync();
        }
    }

    public void postAchievement(int achievement_resource_id) {
        if (isAuthenticated() && hasWritePermissions()) {
            // Sent asynchronously; a failure is logged in the callback built below and not
            // reported to the caller.
            GraphRequest request = buildFbAchievement(achievement_resource_id);
            request.executeAsync();
        }
    }

	private GraphRequest buildFbAchievement(int achievement_resource_id) {
		Bundle params = new Bundle();
        // The achievement's Graph id is kept as a string resource and looked up here from its
        // resource id.
        String achievement_id = activity.getResources().getString(achievement_resource_id);
		params.putString("achievement", achievement_id);

        return new GraphRequest(AccessToken.getCurrentAccessToken(), "me/achievements", params, HttpMethod.POST, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("FB", "buildFbAchievement respond:");
                Log.d("FB", response.toString());

                FacebookRequestError error = response.getError();
                if (error != null) {
                    Log.e("Hatchi", "Posting Achievement failed: " + error.getErrorMessage());
                }
            }
        });
	}

	public boolean isAuthenticated() {
		return AccessToken.getCurrentAccessToken() != null;
	}

    /**
     * Screenshots activityToScreenshot, reads the image back from ScreenshotTaker's path, and
     * shares it with the hatchi's details as an Open Graph story. Toasts use the stored host
     * activity, and it returns early with a toast if the share dialog cannot show this content or
     * the screenshot fails.
     */
    public void shareHatchiToFacebook(Activity activityToScreenshot, String hatchiName, String trait,
                                      String age, String favFood, String starSign) {
        if (!ShareDialog.canShow(ShareOpenGraphContent.class)) {
            Toast.makeText(activity, R.string.cannot_share_your_hatchi_without_the_facebook_app_installed, Toast.LENGTH_SHORT).show();
            return;
        }

        boolean savedPic = new ScreenshotTaker(activityToScreenshot).takeScreenshot();
        if(!savedPic) {
            Toast.makeText(activity, R.string.failed_to_take_screenshot_of_hatchi, Toast.LENGTH_SHORT).show();
            return;
        }

        Bitmap screen = BitmapFactory.decodeFile(ScreenshotTaker.getScreenshotPath());
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(screen)
                .setUserGenerated(true)
                .build();

        final ShareOpenGraphObject hatchi = new ShareOpenGraphObject.Builder()
                .putString("og:type", "hatchiapp:hatchi")
                .putString("og:title", hatchiName)
                .putString("hatchiapp:px_trait", trait)
                .putString("hatchiapp:px_age", age)
                .putString("hatchiapp:px_favourite_food", favFood)
                .putString("hatchiapp:px_starsign", starSign)
                .build();

        final ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                .setActionType("hatchiapp:share")
                .putObject("hatchi", hatchi)
                .putPhoto("image", photo)
                .build();

        // The preview property must match the "hatchi" key put on the action above.
        final ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                .setPreviewPropertyName("hatchi")
                .setAction(action)
                .build();

        // Registered on the shared CallbackManager, so its result arrives only if the host
        // forwards onActivityResult.
        ShareDialog dialog = new ShareDialog(activity);
        // A share that has gone out earns the free-coins row's coins (COMMAND 20).
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                MainActivity.completedPost(activity, Constants.COMMAND_FACEBOOK_POST);
            }

            @Override
            public void onCancel() { }

            @Override
            public void onError(FacebookException exception) { }
        });
        dialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Shares a link built from the "name", "description", "link" and "picture" entries of params.
     * If a link share cannot be shown nothing happens, and the callback is called only on success.
     */
    private void showDialog(String action, Bundle params, final OnPostedToFacebookFeedListener callback) {
        if(ShareDialog.canShow(ShareLinkContent.class)) {
            ShareDialog shareDialog = new ShareDialog(activity);

            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Toast.makeText(activity, "Successfully shared to Facebook", Toast.LENGTH_SHORT).show();
                    if(callback != null) {
                        callback.onSuccessfullyPostedToFeed();
                    }
                    Log.e("FB", "Sharing Successed");
                }

                @Override
                public void onCancel() {
                    Log.e("FB", "Sharing Canceled");
                }

                @Override
                public void onError(FacebookException exception) {
                    Toast.makeText(activity, "Failed to share to Facebook: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
                    Log.e("FB", "Share: " + exception.getMessage());
                    exception.printStackTrace();
                }
            });

            String picture = params.getString("picture");
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(params.getString("name"))
                    .setContentDescription(params.getString("description"))
                    .setContentUrl(Uri.parse(params.getString("link")))
                    .setImageUrl(picture != null ? Uri.parse(picture) : null)
                    .build();

            shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Shows a dialog for sharing a released Hatchi on Facebook
     * @param description The body text
     * @param imageLink A link to the picture to share
     * @param hatchiName The name of the Hatchi acting as a title
     */
	public void shareReleasedHatchiToFacebook(String description, String imageLink,
                                              String hatchiName, final OnPostedToFacebookFeedListener callback) {
		Bundle params = new Bundle();
        params.putString("link", "https://www.facebook.com/hatchiapp/");
		params.putString("name", activity.getResources().getString(R.string.Hatchi_for_Android));
		params.putString("caption", hatchiName);
		params.putString("description", description);
		params.putString("picture", imageLink);

		showDialog("feed", params, callback);
	}

    /**
     * Opens a game request dialog sending item_id to the one recipient; context must be an
     * Activity because of the cast. On success the listener gets item_id, on error it gets -1, and
     * on cancel it gets nothing, so listener must not be null.
     */
    public void sendRequestData(final Context context, String facebook_id, final int item_id, final OnItemSentListener listener) {
        GameRequestDialog requestDialog = new GameRequestDialog((Activity) context);

        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                listener.itemSent(item_id);
                Toast.makeText(context, "Gift sent!", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() { }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(context, "Error sending gift :(", Toast.LENGTH_SHORT).show();
                listener.itemSent(-1);
                e.printStackTrace();
            }
        });

        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(context.getString(R.string.send_gift_message))
                .setRecipients(Arrays.asList(facebook_id))
                .setActionType(GameRequestContent.ActionType.SEND)
                .setObjectId(String.valueOf(item_id)).build();

        requestDialog.show(content);
    }

    /**
     * Fetches the user's pending app requests; a response with a body and no error goes to
     * FBDataHelper, which may call back into deleteRequest on this wrapper.
     */
    public void getRequestData(final Context context) {
        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(), "me/apprequests", null, HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        System.out.println("Response::"+response.getJSONObject());
                        JSONObject object = response.getJSONObject();
                        FacebookRequestError error = response.getError();

                        if (object != null && error == null) {
                            FBDataHelper fb_data = new FBDataHelper(context);
                            fb_data.parseGiftRequestData(FacebookApiWrapper.this, object);
                        }
                    }
                }
        );
        request.executeAsync();
    }

    /**
     * Sends a DELETE for the request id asynchronously; the outcome is only logged.
     */
    public void deleteRequest(Context context, String request_id) {
        final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), request_id, null, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("DEVDEV", "Got a response for deleting!");
                Log.d("DEVDEV", response.toString());
            }
        });
        request.executeAsync();
    }

    /**
     * The listener is called only when the response has no error; on failure it is never called.
     */
    public void getFriendsList(final OnFoundFriendsListener listener) {
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(
                    JSONArray jsonArray,
                    GraphResponse response) {
                if (response.getError() == null) {
                    listener.FoundFriends(jsonArray);
                }
            }
        });
        request.executeAsync();
    }
}
