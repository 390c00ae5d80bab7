// Stand-in for the Play store billing client's purchase record.
package com.garmerio.hatchi.shop.util;

public final class Purchase {
    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String token;
    private final String developerPayload;

    /**
     * The sample's Purchase parses signed purchase JSON; this stub takes the fields directly.
     */
    public Purchase(String itemType, String orderId, String sku, String token, String developerPayload) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.sku = sku;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + ", order:" + orderId + ", sku:" + sku + ", token:" + token
                + ", payload:" + developerPayload + ")";
    }
}
