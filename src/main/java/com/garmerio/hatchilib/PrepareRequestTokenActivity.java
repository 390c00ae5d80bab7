package com.garmerio.hatchilib;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs the user in to Twitter with OAuth, then asks the registered screen to send its tweet.
 *
 * It gets a request token whose callback is the pet screen's or the sanctuary's URI (setType),
 * opens the authorize page in the browser, and receives the callback URI here again, as a new
 * intent since it is single task. The access token is stored in the default prefs as
 * "oauth_token" and "oauth_token_secret", where TwitterUtils reads it. Network calls run off the
 * main thread; any failure shows no_tweet and closes the screen without tweeting.
 */
public class PrepareRequestTokenActivity extends Activity {

	public interface MainCallbacks {
		public void sendTweet();
	}

	public static final int TYPE_PET_SCREEN = 1;
	public static final int TYPE_SANCTUARY = 2;

	private static final String TAG = "Hatchi";
	private static final String STATE_REQUEST_TOKEN = "request_token";
	private static final String STATE_REQUEST_TOKEN_SECRET = "request_token_secret";

	private static MainCallbacks mainCallbacks;
	private static int type = TYPE_PET_SCREEN;

	private Twitter twitter;
	/**
	 * Set once the authorize page has been opened, until the callback has been handled.
	 */
	private RequestToken requestToken;
	private boolean working;

	/**
	 * The screen whose sendTweet runs once the user has signed in. The last one registered wins.
	 */
	public static void setMainCallback(MainCallbacks callbacks) {
		mainCallbacks = callbacks;
	}

	/**
	 * 1 for the pet screen, 2 for the sanctuary: picks the callback URI of the sign in.
	 */
	public static void setType(int t) {
		type = t;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(Constants.CONSUMER_KEY);
		builder.setOAuthConsumerSecret(Constants.CONSUMER_SECRET);
		twitter = new TwitterFactory(builder.build()).getInstance();

		// Recreated while the browser was in front: the callback still needs the request token.
		if (savedInstanceState != null && savedInstanceState.getString(STATE_REQUEST_TOKEN) != null) {
			requestToken = new RequestToken(savedInstanceState.getString(STATE_REQUEST_TOKEN),
					savedInstanceState.getString(STATE_REQUEST_TOKEN_SECRET));
			return;
		}

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (requestToken != null) {
			outState.putString(STATE_REQUEST_TOKEN, requestToken.getToken());
			outState.putString(STATE_REQUEST_TOKEN_SECRET, requestToken.getTokenSecret());
		}
	}

	/**
	 * The callback URI finishes the sign in; any other intent starts it (again).
	 */
	private void handleIntent(Intent intent) {
		Uri uri = (intent == null) ? null : intent.getData();
		if (uri != null && isCallback(uri)) {
			String verifier = uri.getQueryParameter("oauth_verifier");
			if (requestToken == null || verifier == null) {
				// Refused on the authorize page, or a callback this screen did not ask for.
				Log.d(TAG, "Twitter sign in not completed: " + uri);
				requestToken = null;
				finish();
			} else if (!working) {
				working = true;
				new AccessTokenTask(requestToken, verifier).execute();
			}
		} else if (!working) {
			working = true;
			requestToken = null;
			new RequestTokenTask(type == TYPE_SANCTUARY ? Constants.OAUTH_CALLBACK_URL_SANC
					: Constants.OAUTH_CALLBACK_URL).execute();
		}
	}

	private static boolean isCallback(Uri uri) {
		return Constants.OAUTH_CALLBACK_SCHEME.equals(uri.getScheme())
				|| Constants.OAUTH_CALLBACK_SCHEME_SANC.equals(uri.getScheme());
	}

	private void failed(Exception e) {
		Log.e(TAG, "Twitter sign in failed", e);
		Toast.makeText(getApplicationContext(), getString(R.string.no_tweet), Toast.LENGTH_LONG).show();
		finish();
	}

	private class RequestTokenTask extends AsyncTask<Void, Void, RequestToken> {
		private final String callbackUrl;
		private TwitterException error;

		RequestTokenTask(String callbackUrl) {
			this.callbackUrl = callbackUrl;
		}

		@Override
		protected RequestToken doInBackground(Void... params) {
			try {
				return twitter.getOAuthRequestToken(callbackUrl);
			} catch (TwitterException e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(RequestToken token) {
			working = false;
			if (token == null) {
				failed(error);
				return;
			}
			requestToken = token;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(token.getAuthorizationURL()));
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);
		}
	}

	private class AccessTokenTask extends AsyncTask<Void, Void, AccessToken> {
		private final RequestToken token;
		private final String verifier;
		private TwitterException error;

		AccessTokenTask(RequestToken token, String verifier) {
			this.token = token;
			this.verifier = verifier;
		}

		@Override
		protected AccessToken doInBackground(Void... params) {
			try {
				return twitter.getOAuthAccessToken(token, verifier);
			} catch (TwitterException e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(AccessToken accessToken) {
			working = false;
			requestToken = null;
			if (accessToken == null) {
				failed(error);
				return;
			}

			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PrepareRequestTokenActivity.this);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("oauth_token", accessToken.getToken());
			editor.putString("oauth_token_secret", accessToken.getTokenSecret());
			editor.commit();

			if (mainCallbacks != null)
				mainCallbacks.sendTweet();
			finish();
		}
	}
}
