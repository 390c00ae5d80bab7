// Stand-in for the Play store billing client's inventory: the purchases the user owns.
package com.garmerio.hatchi.shop.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        this.purchases = new LinkedHashMap<String, Purchase>(purchases);
    }

    /** The owned purchase of the sku, or null. */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
