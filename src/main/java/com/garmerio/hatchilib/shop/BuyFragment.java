/*
 * Runs the shop screen where coin bundles and the full game are bought, and where free-coin offers
 * and redeem codes are taken. onCreateView reads the fragment arguments, starts the asynchronous
 * IabHelper setup, and fills five paid coin rows and four free-coin rows. Once setup succeeds,
 * store prices are fetched, an owned coin bundle is consumed, an owned full game is restored, and
 * a full-game purchase may be launched. Play purchases go from mPurchaseFinishedListener to
 * mConsumeFinishedListener, which credits the coins, while the Amazon path credits them in
 * AmazonPurchasingListener using the index saved by buyCoins. The host activity must implement
 * OnUpdateCoinsListener, which is told after each credit.
 */
package com.garmerio.hatchilib.shop;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.UserDataResponse;
import com.android.vending.billing.IInAppBillingService;
import com.garmerio.hatchi.shop.util.IabHelper;
import com.garmerio.hatchi.shop.util.IabResult;
import com.garmerio.hatchi.shop.util.Inventory;
import com.garmerio.hatchi.shop.util.Purchase;
import com.garmerio.hatchi.shop.util.SkuDetails;
import com.garmerio.hatchilib.Build;
import com.garmerio.hatchilib.MainActivity;
import com.garmerio.hatchilib.R;
import com.garmerio.hatchilib.shop.CoinsAsyncTask.OnRedeemedCoins;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class BuyFragment extends Fragment implements OnClickListener,
		OnRedeemedCoins, ServiceConnection {
	/**
	 * Index into coinBundles of the latest buyCoins call; the Amazon purchase response reads it to
	 * decide how many coins to add, instead of reading a SKU from the response.
	 */
	private int coinBundle;

	private static final String TAG = "HatchiPurchases";
	/**
	 * Request code passed to every launchPurchaseFlow call in this class.
	 */
	public static final int RC_REQUEST = 10001;
	// The full game, a purchase kept (not consumed), and the coins it gives when the shop asks
	private static final String FULL_GAME_SKU = "fullgame";
	private static final int FREE_COINS_ON_PURCHASE = 5000;
	/**
	 * Read from the fragment arguments in onCreateView: buyGame launches the full-game purchase
	 * after setup, giveFreeCoinsOnPurchase adds FREE_COINS_ON_PURCHASE when it succeeds, and
	 * restoreTransactions makes restoreTransaction close the activity after its query.
	 */
	private boolean buyGame, giveFreeCoinsOnPurchase, restoreTransactions;

	// The helper object
	private IabHelper mHelper;

	/**
	 * Filled largest bundle first (index 0 is c400000), the reverse of coinBundles; setCoinPrice
	 * matches by SKU, so the two orders need not agree.
	 */
	private CoinsElement[] coinsElements = new CoinsElement[5];
	/**
	 * buyCoins indexes this array with the clicked view's id; the last int given to each
	 * CoinsElement in onCreateView matches its SKU's index here, 4 for c400000 down to 0 for
	 * c5000.
	 */
	private String[] coinBundles = { "c5000", "c12500", "c50000", "c150000",
			"c400000" };
	private Typeface mFont;
	private Dialog redeemDialog;
	private EditText redeemCodeEditText;
	private OnUpdateCoinsListener listener;
	/**
	 * Plays the select sound, then buys the bundle whose coinBundles index is the clicked view's
	 * id.
	 */
	OnClickListener coinListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MainActivity.playSoundfromService(getActivity(), R.raw.select);
			buyCoins(v.getId());
		}

	};
	/**
	 * Returns to MainActivity with a COMMAND extra picked from the row id, which
	 * initialiseFreeCoinsItems set to 1 to 4, carrying over the FROM_MENU flag, then closes the
	 * shop.
	 */
	OnClickListener freeCoinListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			MainActivity.playSoundfromService(getActivity(), R.raw.select);
			Intent activityIntent = getActivity().getIntent();
			Intent intent = new Intent(getActivity(), MainActivity.class);
			// CLEAR_TOP removes any activities above an existing MainActivity in the task, so the
			// user lands back on it rather than on a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("FROM_MENU",
					activityIntent.getBooleanExtra("FROM_MENU", false));
			// For example, the third row (id 3) sends COMMAND 10; an id outside 1 to 4 starts
			// MainActivity with no COMMAND at all.
			switch (v.getId()) {
			case 1:
				intent.putExtra("COMMAND", 20);
				break;
			case 2:
				intent.putExtra("COMMAND", 21);
				break;
			case 3:
				intent.putExtra("COMMAND", 10);
				break;
			case 4:
				intent.putExtra("COMMAND", 22);
				break;
			}
			startActivity(intent);
			getActivity().finish();

		}

	};
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// The full game is kept as owned and never consumed; every other SKU is consumed first,
		// and its coins are credited only in mConsumeFinishedListener once consumption succeeds.
		public void onIabPurchaseFinished(IabResult result,
				Purchase purchase) {
			Log.d(TAG, "Purchase finished: " + result + ", purchase: "
					+ purchase);
			// if we were disposed of in the meantime, quit.
			if (mHelper == null)
				return;

			// A failed purchase adds no coins and shows nothing; it is only logged.
			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);

				return;
			}

			Log.d(TAG,
					"OnIabPurchaseFinishedListener purchased: "
							+ purchase);
			// Only the full-game branch credits FREE_COINS_ON_PURCHASE, and only when the shop was
			// opened with GIVE_FREE_COINS_ON_PURCHASE set.
			if (purchase.getSku().equals(FULL_GAME_SKU)) {
				setFullGameOwned();
				if (giveFreeCoinsOnPurchase) {
					ShopActivity.addCoins(getActivity(), FREE_COINS_ON_PURCHASE, true);
					listener.onUpdateCoins();
				}
				return;
			}
			// Consuming lets the same bundle be bought again later.
			mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		}
	};
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs once per billing setup and consumes at most one owned coin bundle, checking the
		// smallest first. If c5000 and c50000 are both owned, only c5000 is consumed now; c50000
		// stays owned until a later setup runs this query again.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			Log.d(TAG, "Query inventory finished.");
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			// Is it a failure?
			if (result.isFailure()) {
				return;
			}

			// Consume the first coin bundle that is still owned
			if (inventory.getPurchase("c5000") != null) {
				mHelper.consumeAsync(inventory.getPurchase("c5000"),
						mConsumeFinishedListener);
			} else if (inventory.getPurchase("c12500") != null) {
				mHelper.consumeAsync(inventory.getPurchase("c12500"),
						mConsumeFinishedListener);
			} else if (inventory.getPurchase("c50000") != null) {
				mHelper.consumeAsync(inventory.getPurchase("c50000"),
						mConsumeFinishedListener);
			} else if (inventory.getPurchase("c150000") != null) {
				mHelper.consumeAsync(inventory.getPurchase("c150000"),
						mConsumeFinishedListener);
			} else if (inventory.getPurchase("c400000") != null) {
				mHelper.consumeAsync(inventory.getPurchase("c400000"),
						mConsumeFinishedListener);
			}
			Log.d(TAG,
					"Initial inventory query finished; enabling main UI.");
		}
	};

	/**
	 * Results that arrive before setup is done are dropped entirely, without reaching super. After
	 * setup, IabHelper gets the result first, and only results it does not handle go to super.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode
				+ "," + data);

		// Pass on the activity result to the helper for handling
		if (!mHelper.mSetupDone) {

		} else if (!mHelper.handleActivityResult(requestCode, resultCode,
				data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to
			// billing
			super.onActivityResult(requestCode, resultCode, data);

		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}

	}

	/**
	 * The argument flags are read before billing setup starts because the setup listener reads
	 * buyGame. Each call creates a new IabHelper.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_buy, null);
		Bundle args = getArguments();
		if (args != null) {
			buyGame = args.getBoolean("buygame");
			giveFreeCoinsOnPurchase = args.getBoolean("GIVE_FREE_COINS_ON_PURCHASE");
			restoreTransactions = args.getBoolean("restoretransactions");
		}

		initialiseInAppBilling();
		// mFont must be loaded before the CoinsElement constructors and initialiseFreeCoinsItems,
		// which all use it.
		mFont = Typeface.createFromAsset(getActivity().getAssets(),
				"KappluschEF.otf");
		TextView top = (TextView) v.findViewById(R.id.title);
		top.setTypeface(mFont);

		TextView freeCoins = (TextView) v.findViewById(R.id.title2);
		freeCoins.setTypeface(mFont);

		// The price text given here stays until setCoinPrice passes the store's price for the same
		// SKU to this element's setPrice.
		coinsElements[0] = new CoinsElement(
				(LinearLayout) v.findViewById(R.id.ce1), "c400000",
				R.drawable.cointier1, "400,000", "\ufffd19.99", 1.8f, 4,
				coinListener, mFont);
		coinsElements[1] = new CoinsElement(
				(LinearLayout) v.findViewById(R.id.ce2), "c150000",
				R.drawable.cointier2, "150,000", "\ufffd7.99", 1.6f, 3,
				coinListener, mFont);
		coinsElements[2] = new CoinsElement(
				(LinearLayout) v.findViewById(R.id.ce3), "c50000",
				R.drawable.cointier3, "50,000", "\ufffd2.99", 1.4f, 2,
				coinListener, mFont);
		coinsElements[3] = new CoinsElement(
				(LinearLayout) v.findViewById(R.id.ce4), "c12500",
				R.drawable.cointier4, "12,500", "\ufffd1.49", 1.2f, 1,
				coinListener, mFont);

		coinsElements[4] = new CoinsElement(
				(LinearLayout) v.findViewById(R.id.ce5), "c5000",
				R.drawable.cointier5, "5,000", "\ufffd0.69", 1.0f, 0,
				coinListener, mFont);

		// The ids 1 to 4 passed here become the view ids that freeCoinListener switches on.
		initialiseFreeCoinsItems(R.id.be1, R.drawable.subinfo5, R.string.free1,
				"100", R.string.fb_post_hatchi, 1, v);
		initialiseFreeCoinsItems(R.id.be2, R.drawable.subinfo5, R.string.free2,
				"500", R.string.desc2, 2, v);
		initialiseFreeCoinsItems(R.id.be3, R.drawable.twitter, R.string.free3,
				"50", R.string.desc3, 3, v);
		initialiseFreeCoinsItems(R.id.be4, R.drawable.ic_action_youtube,
				R.string.free4, String.valueOf(25), R.string.desc4, 4, v);
		Button buttonRedeem = (Button) v.findViewById(R.id.button_redeem);
		buttonRedeem.setTypeface(mFont);
		// Clicks on the redeem button are handled by this fragment's own onClick.
		buttonRedeem.setOnClickListener(this);

		return v;
	}

	/**
	 * On the first resume, setup is not finished and restoreTransaction returns at once; on later
	 * resumes it queries the inventory again each time the shop returns to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		restoreTransaction();
	}

	/**
	 * On Amazon builds, a new listener is registered on every start, and all Amazon responses are
	 * delivered to it.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (Build.isAmazon(getActivity())) {
			PurchasingService.registerListener(getActivity(),
					new AmazonPurchasingListener());
		}
	}

	/**
	 * The cast fails for a host that does not implement OnUpdateCoinsListener; the rethrown
	 * exception adds the activity's name to the message.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnUpdateCoinsListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnActionListener");
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		// Clearing mHelper is what the billing callbacks' null checks test, so callbacks that
		// arrive after destruction return early.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/**
	 * Setup runs asynchronously. On failure it builds the cannot-connect dialog and stops. On
	 * success it loads prices, starts the consume query, restores the full game and may start the
	 * full-game purchase, in that order.
	 */
	private void initialiseInAppBilling() {
		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(getActivity(), base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set
		// this to false).
		mHelper.enableDebugLogging(false);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Started set up: " + result);
				// This failure check comes before the disposal check, so the dialog is built even
				// if the fragment was destroyed in the meantime.
				if (!result.isSuccess()) {
					createDialog(R.string.cannot_connect_title,
							R.string.cannot_connect_message);

					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null)
					return;

				// IAB is fully set up. Now, let's get an inventory of stuff we
				// own.

				ArrayList<String> skuList = new ArrayList<String>();
				// The same five SKUs as coinBundles; their prices are requested in one call.
				skuList.add("c5000");
				skuList.add("c12500");
				skuList.add("c50000");
				skuList.add("c150000");
				skuList.add("c400000");

				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				Bundle skuDetails = null;
				try {
					// Direct call to the billing service (API version 3, in-app item type) that
					// returns the details Bundle to this listener.
					skuDetails = mHelper.getService().getSkuDetails(3,
							getActivity().getPackageName(), "inapp",
							querySkus);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (skuDetails != null) {
					int response = skuDetails.getInt("RESPONSE_CODE");
					// A RESPONSE_CODE of 0 is the billing API's OK result; any other code skips
					// the price update.
					if (response == 0) {
						List<String> responseList = skuDetails
								.getStringArrayList("DETAILS_LIST");

						// Each entry is a JSON string describing one SKU, parsed by SkuDetails.
						for (String thisResponse : responseList) {
							SkuDetails sku = null;
							try {
								sku = new SkuDetails(thisResponse);
							} catch (JSONException e) {
								Log.e(TAG, "Failed to parse IAP details", e);
							}

							setCoinPrice(sku.getSku(), sku.getPrice());
						}
					}
				}
				// Coin bundles that are still owned are consumed here, so an earlier purchase
				// whose consumption never finished is still credited.
				mHelper.queryInventoryAsync(mGotInventoryListener);

				restoreTransaction();
				// The full-game purchase starts only when the shop was opened with buygame and the
				// local purchased flag is not yet set.
				if (buyGame && !MainActivity.hasPurchased(getActivity()))
					mHelper.launchPurchaseFlow(getActivity(), FULL_GAME_SKU,
							RC_REQUEST, mPurchaseFinishedListener, "inapp");
			}
		});

	}

	/**
	 * Fills one free-coin row. price is shown as plain text (the coin amount), and ID replaces the
	 * layout's id, so afterwards the row can no longer be found by LayoutID.
	 */
	private void initialiseFreeCoinsItems(int LayoutID, int ImageID,
			int stringTitle, String price, int description, int ID, View v) {

		LinearLayout layout = (LinearLayout) v.findViewById(LayoutID);
		TextView textViewTitle = (TextView) layout
				.findViewById(R.id.textview_title);
		textViewTitle.setTypeface(mFont);
		textViewTitle.setText(stringTitle);
		TextView textViewDescription = (TextView) layout
				.findViewById(R.id.textview_description);
		textViewDescription.setTypeface(mFont);
		textViewDescription.setText(description);
		TextView textViewPrice = (TextView) layout
				.findViewById(R.id.textview_price);
		textViewPrice.setTypeface(mFont);
		textViewPrice.setText(price);

		ImageView imageIcon = (ImageView) layout
				.findViewById(R.id.imageview_icon);

		imageIcon.setImageResource(ImageID);
		layout.setId(ID);
		layout.setOnClickListener(freeCoinListener);

	}

	/**
	 * Linear search over the five rows; the first matching SKU gets the price, and an unknown SKU
	 * changes nothing.
	 */
	void setCoinPrice(String sku, String price) {
		for (int i = 0; i < 5; i++) {
			if (sku.equals(coinsElements[i].getSku())) {
				coinsElements[i].setPrice(price);
				break;
			}
		}

	}

	/**
	 * Builds a non-cancelable warning dialog whose learn-more button opens the help URL from
	 * resources, with the device's locale filled in.
	 */
	private Dialog createDialog(int title, int message) {
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());
		builder.setTitle(title)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								startActivity(new Intent(Intent.ACTION_VIEW,
										helpUri));
							}
						});

		return builder.create();
	}

	/**
	 * Replaces the language and/or country of the device into the given URL.
	 * These are represented by the specified sentinels which, if present, are
	 * replaced by the device's language and country (in lower case) (if
	 * available, otherwise the sentinels are just replaced by the empty string)
	 * 
	 * @param url
	 *            The URL with the language and country sentinels.
	 * @return The url with the sentinels properly substituted.
	 */
	private String replaceLanguageAndRegion(String url) {

		// For example, "%lang%-%region%" on an English (UK) device becomes "en-gb", since
		// getCountry's "GB" is lower-cased.
		if (url.contains("%lang%") || url.contains("%region%")) {

			// Substitute language and or region if present in the Url.

			Locale locale = Locale.getDefault();
			url = url.replace("%lang%", locale.getLanguage().toLowerCase());
			url = url.replace("%region%", locale.getCountry().toLowerCase());
		}

		return url;
	}

	/**
	 * i is a coinBundles index, 0 for c5000 up to 4 for c400000. Play and Blackberry builds use
	 * the IabHelper flow, Amazon builds use PurchasingService, and any other build only records
	 * the index.
	 */
	void buyCoins(int i) {

		// The Amazon response handler reads this field, so it always holds the bundle of the most
		// recent call.
		coinBundle = i;

		if (Build.isPlay(getActivity())) {
			
			mHelper.launchPurchaseFlow(getActivity(), coinBundles[i], RC_REQUEST,
					mPurchaseFinishedListener, "inapp");
		} else {
			if (Build.isAmazon(getActivity())) {
				PurchasingService.purchase(coinBundles[i]);
			} else {
				if (Build.isBlackberry(getActivity())) {
					mHelper.launchPurchaseFlow(getActivity(), coinBundles[i],
							RC_REQUEST, mPurchaseFinishedListener, "inapp");
				}
			}
		}

	}

	/**
	 * Restores an owned full game; the shop opened only to restore then closes. Billing must be
	 * set up first (onResume comes before that, so its set-up listener calls this again).
	 */
	private void restoreTransaction() {
		// Returns without querying if the helper is disposed or not yet set up.
		if (mHelper == null || !mHelper.mSetupDone)
			return;
		mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
				if (mHelper == null)
					return;
				// The flag is written, and the widget broadcast sent, only when the store reports
				// the full game owned and the local flag is not already set.
				if (result.isSuccess() && inventory.getPurchase(FULL_GAME_SKU) != null
						&& !MainActivity.hasPurchased(getActivity()))
					setFullGameOwned();
				// The activity closes after the query even when it failed.
				if (restoreTransactions)
					getActivity().finish();
			}
		});
	}

	/**
	 * The full game's flag, read by MainActivity.hasPurchased, and the news for the main menu
	 * title and the widget (ACTION_TYPE 4, bought).
	 */
	private void setFullGameOwned() {
		// commit writes synchronously, so MainActivity.hasPurchased sees the new value as soon as
		// this returns.
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit()
				.putBoolean(MainActivity.PURCHASED_PREF, true).commit();
		Intent intent = new Intent("com.garmerio.hatchi.WIDGET_ACTION");
		intent.putExtra("ACTION_TYPE", 4);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * Handles two buttons. The redeem button opens a dialog built from redeem_coins, and that
	 * dialog's button1 is routed back here. Clicking it reads the code, closes the dialog and
	 * starts CoinsAsyncTask with this fragment as its callback.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_redeem) {
			redeemDialog = new Dialog(getActivity());
			RelativeLayout rL = new RelativeLayout(getActivity());

			LayoutInflater li = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			li.inflate(R.layout.redeem_coins, rL, true);
			// Kept in fields so the button1 branch can read the code and close the dialog that
			// this branch opened.
			redeemCodeEditText = (EditText) rL.findViewById(R.id.editText1);
			redeemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			redeemDialog.setContentView(rL);
			Button button = (Button) rL.findViewById(R.id.button1);
			button.setOnClickListener(this);
			redeemDialog.show();

		} else {
			if (v.getId() == R.id.button1) {
				String redeemString = redeemCodeEditText.getText().toString();
				redeemDialog.dismiss();
				new CoinsAsyncTask(getActivity(), redeemString,
						getString(R.string.Pleasewait), this)
						.execute(new Void[0]);
			}
		}
	}

	/**
	 * Credits only a positive count. The code "appoftheday" also gives a one-time 500 coins on
	 * free-to-play builds whose full game is not owned, then closes the activity with result 98.
	 * For example, the first such redemption worth 1000 coins adds 1500 in total.
	 */
	@Override
	public void onRedeemedCoins(int numCoins, String codeUsed) {
		if (numCoins > 0) {

			ShopActivity.addCoins(getActivity(), numCoins, true);
			listener.onUpdateCoins();
		}
		if (codeUsed.equals("appoftheday")) {
			if (Build.FREE_TO_PLAY(getActivity()) == true) {
				if (MainActivity.hasPurchased(getActivity()) == false) {
					SharedPreferences p = PreferenceManager
							.getDefaultSharedPreferences(getActivity());
					boolean redeemedAppOfTheDay = p.getBoolean(
							"appofthedayredeemed", false);

					// The appofthedayredeemed flag in the default preferences makes the bonus
					// one-time per install.
					if (redeemedAppOfTheDay == false) {
						p.edit().putBoolean("appofthedayredeemed", true)
								.commit();
						ShopActivity.addCoins(getActivity(), 500, true);
						listener.onUpdateCoins();

						getActivity().setResult(98);
						getActivity().finish();

					}
				}
			}
		}
	}

	@Override
	public void onErrorWhileRedeemingCoins(boolean isInvalidCode,
			boolean isNetworkError, boolean codeAlreadyRedeemed) {
		// Priority is network error, then already redeemed, then invalid. For example, if both
		// isNetworkError and codeAlreadyRedeemed are true, redeem_server is shown; with no flag
		// set, the message stays code_invalid.
		int message = R.string.code_invalid;
		if (isNetworkError) {
			message = R.string.redeem_server;
		} else if (codeAlreadyRedeemed) {
			message = R.string.already_redeemed;
		}
		AlertDialog a = new AlertDialog.Builder(getActivity())
				.setPositiveButton(android.R.string.ok, null)
				.setMessage(message).create();
		a.show();

	}

	/**
	 * Only onPurchaseResponse changes the coin count; the other callbacks log or show a toast.
	 */
	private class AmazonPurchasingListener implements PurchasingListener {

		private static final String TAG = "SampleIAPConsumablesApp";

		public AmazonPurchasingListener() {
			super();
		}

		@Override
		public void onUserDataResponse(final UserDataResponse response) {
			Log.d(TAG,
					"onGetUserDataResponse: requestId ("
							+ response.getRequestId()
							+ ") userIdRequestStatus: "
							+ response.getRequestStatus() + ")");

			final UserDataResponse.RequestStatus status = response
					.getRequestStatus();
			// Statuses not listed here do nothing.
			switch (status) {
			case SUCCESSFUL:
				Log.d(TAG,
						"onUserDataResponse: get user id ("
								+ response.getUserData().getUserId()
								+ ", marketplace ("
								+ response.getUserData().getMarketplace()
								+ ") ");
				break;

			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG, "onUserDataResponse failed, status code is "
						+ status);
				break;
			}
		}

		@Override
		public void onProductDataResponse(final ProductDataResponse response) {
			final ProductDataResponse.RequestStatus status = response
					.getRequestStatus();
			Log.d(TAG,
					"onProductDataResponse: RequestStatus (" + status + ")");

			// Only FAILED and SUCCESSFUL product-data answers show a toast; other statuses are
			// only logged.
			if (status == ProductDataResponse.RequestStatus.FAILED) {
				Toast.makeText(getActivity(),
						getString(R.string.purchase_failed), Toast.LENGTH_SHORT)
						.show();
			}
			if (status == ProductDataResponse.RequestStatus.SUCCESSFUL) {
				Toast.makeText(getActivity(),
						getString(R.string.purchase_initiated),
						Toast.LENGTH_SHORT).show();
			}

		}

		@Override
		public void onPurchaseUpdatesResponse(
				final PurchaseUpdatesResponse response) {
			Log.d(TAG,
					"onPurchaseUpdatesResponse: requestId (" + response.getRequestId()
							+ ") purchaseUpdatesResponseStatus ("
							+ response.getRequestStatus() + ") userId ("
							+ response.getUserData().getUserId() + ")");

			final PurchaseUpdatesResponse.RequestStatus status = response
					.getRequestStatus();
			// All three statuses log the same line; no purchases are restored or credited here.
			switch (status) {
			case SUCCESSFUL:
			case FAILED:
			case NOT_SUPPORTED:
				Log.d(TAG,
						"onProductDataResponse: failed, should retry request");
				break;
			}

		}

		@Override
		public void onPurchaseResponse(final PurchaseResponse response) {

			final String requestId = response.getRequestId().toString();
			final String userId = response.getUserData().getUserId();
			final PurchaseResponse.RequestStatus status = response
					.getRequestStatus();
			Log.d(TAG, "onPurchaseResponse: requestId (" + requestId
					+ ") userId (" + userId + ") purchaseRequestStatus ("
					+ status + ")");

			// Credits the same way as mConsumeFinishedListener: the coins are added, the
			// updatecoins and showcoinsadd broadcasts go out, a toast is shown and the listener is
			// told.
			if (status == PurchaseResponse.RequestStatus.SUCCESSFUL) {

				// The bundle id is "c" followed by the number of coins
				int coins = Integer.parseInt(coinBundles[coinBundle].substring(1));

				// For example, with coinBundle 2 the id is c50000, so 50000 coins are added.
				ShopActivity.addCoinsSecretly(getActivity(), coins, true);

				Intent i = new Intent("com.garmerio.hatchi.updatecoins");
				getActivity().sendBroadcast(i);

				Intent j = new Intent("com.garmerio.hatchi.showcoinsadd");
				j.putExtra("COINS", coins);
				getActivity().sendBroadcast(j);
				Toast.makeText(getActivity(),
						getString(R.string.purchase_completed),
						Toast.LENGTH_SHORT).show();
				if(listener!=null)
					listener.onUpdateCoins();
			}
			// Besides SUCCESSFUL, only INVALID_SKU gives feedback; other statuses are only logged.
			if (status == PurchaseResponse.RequestStatus.INVALID_SKU) {
				Toast.makeText(getActivity(), getString(R.string.not_found),
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// A failed consumption credits nothing, so the bundle stays owned and the next setup's
		// inventory query tries it again.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			if (result.isFailure()) {
				createDialog(R.string.error_dialog_title,
						R.string.cannot_connect_title);
				return;
			}
			// if we were disposed of in the meantime, quit.
			if (mHelper == null || purchase == null)
				return;

			// Maps each SKU to its coin count, for example c12500 to 12500. Any other SKU leaves
			// coins at 0, yet the broadcasts and the toast below still go out.
			int coins = 0;
			if (purchase.getSku().equals("c5000")) {
				coins = 5000;
			} else {
				if (purchase.getSku().equals("c12500")) {
					coins = 12500;
				} else {
					if (purchase.getSku().equals("c50000")) {
						coins = 50000;
					} else {
						if (purchase.getSku().equals("c150000")) {
							coins = 150000;
						} else {
							if (purchase.getSku().equals("c400000")) {
								coins = 400000;
							}
						}
					}

				}
			}

			// Both store paths credit with addCoinsSecretly, while the free and redeem paths use
			// addCoins.
			ShopActivity.addCoinsSecretly(getActivity(), coins, true);

			Intent i = new Intent("com.garmerio.hatchi.updatecoins");
			getActivity().sendBroadcast(i);
			// showcoinsadd carries the added amount in its COINS extra; updatecoins carries no
			// extras.
			Intent j = new Intent("com.garmerio.hatchi.showcoinsadd");
			j.putExtra("COINS", coins);
			getActivity().sendBroadcast(j);
			Toast.makeText(getActivity(),
					getString(R.string.purchase_completed), Toast.LENGTH_SHORT)
					.show();
			if(listener!=null)
				listener.onUpdateCoins();

			Log.d(TAG, "End consumption flow.");
		}
	};

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The two ServiceConnection callbacks set mService on bind and clear it to null on
		// disconnect.
		mService = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		mService = null;
	}

	private IInAppBillingService mService;

}
