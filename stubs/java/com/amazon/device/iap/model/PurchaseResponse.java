// Stand-in for the Amazon in-app purchasing response to a purchase.
package com.amazon.device.iap.model;

public final class PurchaseResponse {
    /**
     * Lacks ALREADY_PURCHASED and NOT_SUPPORTED, which the Amazon SDK's status also has.
     */
    public enum RequestStatus {
        SUCCESSFUL, FAILED, INVALID_SKU
    }

    private final RequestId requestId;
    private final UserData userData;
    private final RequestStatus requestStatus;

    public PurchaseResponse(RequestId requestId, UserData userData, RequestStatus requestStatus) {
        this.requestId = requestId;
        this.userData = userData;
        this.requestStatus = requestStatus;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
