// Stand-in for the Amazon in-app purchasing service. It never takes payment: a purchase of a
// product in its own catalogue ends FAILED, of any other sku INVALID_SKU, reported to the
// registered listener from the main looper.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public final class PurchasingService {

    /** The skus of the stand-in catalogue. */
    public static final Set<String> PRODUCTS = new LinkedHashSet<String>(
            Arrays.asList("c5000", "c12500", "c50000", "c150000", "c400000"));

    /** The user of this machine's stand-in store. */
    public static final UserData LOCAL_USER = new UserData("local-amazon-user", "US");

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId purchase(final String sku) {
        final RequestId requestId = new RequestId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PurchasingListener current;
                synchronized (PurchasingService.class) {
                    current = listener;
                }
                if (current != null) {
                    current.onPurchaseResponse(new PurchaseResponse(requestId, LOCAL_USER,
                            PRODUCTS.contains(sku) ? PurchaseResponse.RequestStatus.FAILED
                                    : PurchaseResponse.RequestStatus.INVALID_SKU));
                }
            }
        });
        return requestId;
    }
}
