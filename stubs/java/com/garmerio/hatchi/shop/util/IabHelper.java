// Stand-in for the Play store billing client (and the store behind it). Set-up succeeds and
// SKU details come from the stand-in's own price table, but the store takes no payment: a
// purchase ends as cancelled by the user and nothing is owned. A test may set IabHelper.paid to
// true (no app code sets it): purchases then succeed, the item is owned until consumed, and the
// inventory reports it. Every listener is called from the main looper, never after dispose().
package com.garmerio.hatchi.shop.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /** Whether the stand-in store takes payment. False unless a test sets it. */
    public static boolean paid = false;

    /** The stand-in store's products: sku to display price. */
    public static final Map<String, String> PRICES = new LinkedHashMap<String, String>();

    static {
        PRICES.put("c5000", "\u00a30.69");
        PRICES.put("c12500", "\u00a31.49");
        PRICES.put("c50000", "\u00a32.99");
        PRICES.put("c150000", "\u00a37.99");
        PRICES.put("c400000", "\u00a319.99");
        PRICES.put("fullgame", "\u00a31.99");
    }

    /** The purchases owned and not yet consumed, by sku. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();
    private static int nextOrder = 1;

    /** Forgets every owned purchase and stops taking payment. */
    public static synchronized void resetStore() {
        paid = false;
        owned.clear();
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public boolean mSetupDone = false;
    private boolean disposed = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static IInAppBillingService store;

    /**
     * The context and key go unused: the Play billing sample's IabHelper checks purchase
     * signatures with the key, while this stub checks none.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    /**
     * Unlike the sample's IabHelper, which binds the billing service and throws
     * IllegalStateException when already set up, set-up here always succeeds and may be repeated.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                mSetupDone = true;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    /** The store's billing service once set up, else null. */
    public IInAppBillingService getService() {
        if (!mSetupDone) {
            return null;
        }
        synchronized (IabHelper.class) {
            if (store == null) {
                store = new Store();
            }
            return store;
        }
    }

    /**
     * The sample's IabHelper throws IllegalStateException when not set up and starts the store's
     * purchase activity, whose result comes back through handleActivityResult; here a helper that
     * is not set up gets BILLING_UNAVAILABLE through the listener, and the purchase completes with
     * no activity.
     */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, final String extraData) {
        deliver(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                Purchase purchase = null;
                synchronized (IabHelper.class) {
                    if (!mSetupDone) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
                    } else if (!PRICES.containsKey(sku)) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
                    } else if (owned.containsKey(sku)) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
                    } else if (!paid) {
                        result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid: cancelled.");
                    } else {
                        int order = nextOrder++;
                        purchase = new Purchase(ITEM_TYPE_INAPP, "order." + order, sku, "token." + order, extraData);
                        owned.put(sku, purchase);
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                    }
                }
                if (listener != null) {
                    listener.onIabPurchaseFinished(result, purchase);
                }
            }
        });
    }

    /** No purchase flow of the stand-in goes through an activity, so no result is handled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Unlike the sample's IabHelper, which throws IllegalStateException before set-up, this
     * reports success with the owned purchases even then.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                Inventory inventory;
                synchronized (IabHelper.class) {
                    inventory = new Inventory(owned);
                }
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * This also answers before set-up, where the sample's IabHelper throws IllegalStateException.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        deliver(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                synchronized (IabHelper.class) {
                    if (purchase != null && owned.get(purchase.getSku()) == purchase) {
                        owned.remove(purchase.getSku());
                        result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
                    } else {
                        result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: "
                                + (purchase == null ? null : purchase.getSku()));
                    }
                }
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void dispose() {
        disposed = true;
        mSetupDone = false;
    }

    private void deliver(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    runnable.run();
                }
            }
        });
    }

    /** The stand-in store's billing service: details of the products in PRICES. */
    private static final class Store extends IInAppBillingService.Stub {
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle reply = new Bundle();
            ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
            if (skus == null || !ITEM_TYPE_INAPP.equals(type)) {
                reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
                return reply;
            }
            ArrayList<String> details = new ArrayList<String>();
            synchronized (IabHelper.class) {
                for (String sku : skus) {
                    String price = PRICES.get(sku);
                    if (price == null) {
                        continue;
                    }
                    try {
                        details.add(new JSONObject().put("productId", sku).put("type", type)
                                .put("price", price).put("title", sku).put("description", sku).toString());
                    } catch (JSONException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            reply.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            reply.putStringArrayList("DETAILS_LIST", details);
            return reply;
        }
    }
}
