package com.garmerio.hatchilib.shop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garmerio.hatchilib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Redeems a code on the redeem server, whose address is the redeem_url string, while a
 * progress dialog shows the given message.
 *
 * The request is GET redeem_url?code=CODE&id=ID (with '&' instead of '?' when the address
 * already has a query), both URL-encoded, ID being this install's own id. The server answers
 * HTTP 200 with one line of text:
 * "OK n" for a good code worth n coins, "INVALID" for an unknown code, "REDEEMED" for a code
 * already used. Anything else, another status or no answer at all is a network error.
 *
 * The code "appoftheday" never goes to the server: its reward is granted by the listener, which
 * receives it with 0 coins, or an already redeemed error once the app of the day was claimed.
 */
public class CoinsAsyncTask extends AsyncTask<Void, Void, Void> {

	public interface OnRedeemedCoins {
		/**
		 * @param numCoins coins the code is worth; 0 for the app of the day code
		 * @param codeUsed the code as sent, trimmed
		 */
		public void onRedeemedCoins(int numCoins, String codeUsed);

		/**
		 * Exactly one of the flags is true.
		 */
		public void onErrorWhileRedeemingCoins(boolean isInvalidCode, boolean isNetworkError,
				boolean codeAlreadyRedeemed);
	}

	public static final String APP_OF_THE_DAY_CODE = "appoftheday";

	private static final String TAG = "HatchiRedeem";
	private static final String INSTALL_ID_PREF = "redeem_install_id";
	private static final int TIMEOUT_MS = 15000;

	private static final int RESULT_COINS = 0;
	private static final int RESULT_INVALID = 1;
	private static final int RESULT_NETWORK_ERROR = 2;
	private static final int RESULT_ALREADY_REDEEMED = 3;

	private Context context;
	private String code;
	private String message;
	private OnRedeemedCoins listener;
	private ProgressDialog progress;

	private String serverUrl;
	private String installId;
	private int result = RESULT_NETWORK_ERROR;
	private int coins;

	public CoinsAsyncTask(Context context, String code, String message, OnRedeemedCoins listener) {
		this.context = context;
		this.code = (code == null) ? "" : code.trim();
		this.message = message;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		// Everything that needs the context is read here, on the UI thread.
		serverUrl = context.getString(R.string.redeem_url);
		installId = getInstallId(context);
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			progress = ProgressDialog.show(context, null, message, true, false);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (code.length() == 0) {
			result = RESULT_INVALID;
		} else if (code.equalsIgnoreCase(APP_OF_THE_DAY_CODE)) {
			code = APP_OF_THE_DAY_CODE;
			result = RESULT_COINS;
			coins = 0;
		} else {
			redeemOnServer();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void nothing) {
		if (progress != null) {
			try {
				progress.dismiss();
			} catch (IllegalArgumentException e) {
				// The window went away with its activity.
			}
			progress = null;
		}
		// Nobody is left to tell once the page has closed.
		if (listener == null
				|| (context instanceof Activity && ((Activity) context).isFinishing()))
			return;

		if (result == RESULT_COINS && code.equals(APP_OF_THE_DAY_CODE)
				&& PreferenceManager.getDefaultSharedPreferences(context)
						.getBoolean("appofthedayredeemed", false)) {
			result = RESULT_ALREADY_REDEEMED;
		}

		switch (result) {
		case RESULT_COINS:
			listener.onRedeemedCoins(coins, code);
			break;
		case RESULT_INVALID:
			listener.onErrorWhileRedeemingCoins(true, false, false);
			break;
		case RESULT_ALREADY_REDEEMED:
			listener.onErrorWhileRedeemingCoins(false, false, true);
			break;
		default:
			listener.onErrorWhileRedeemingCoins(false, true, false);
			break;
		}
	}

	/**
	 * Sets result, and coins for a good code. Leaves the network error in place on any failure.
	 */
	private void redeemOnServer() {
		HttpURLConnection connection = null;
		try {
			String separator = serverUrl.contains("?") ? "&" : "?";
			URL url = new URL(serverUrl + separator
					+ "code=" + URLEncoder.encode(code, "UTF-8")
					+ "&id=" + URLEncoder.encode(installId, "UTF-8"));
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			connection.setUseCaches(false);

			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Redeem server answered " + connection.getResponseCode());
				return;
			}

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String answer;
			try {
				answer = reader.readLine();
			} finally {
				reader.close();
			}
			if (answer == null)
				return;

			answer = answer.trim();
			if (answer.equalsIgnoreCase("INVALID")) {
				result = RESULT_INVALID;
			} else if (answer.equalsIgnoreCase("REDEEMED")) {
				result = RESULT_ALREADY_REDEEMED;
			} else if (answer.regionMatches(true, 0, "OK ", 0, 3)) {
				int amount = Integer.parseInt(answer.substring(3).trim());
				if (amount >= 0) {
					coins = amount;
					result = RESULT_COINS;
				}
			} else {
				Log.e(TAG, "Unexpected answer from the redeem server: " + answer);
			}
		} catch (IOException e) {
			Log.e(TAG, "Failed to reach the redeem server", e);
		} catch (NumberFormatException e) {
			Log.e(TAG, "Bad number of coins from the redeem server", e);
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * A random id made on first use and kept in the default prefs, so the server can tell who
	 * has used a code before.
	 */
	private static String getInstallId(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String id = prefs.getString(INSTALL_ID_PREF, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(INSTALL_ID_PREF, id).commit();
		}
		return id;
	}
}
