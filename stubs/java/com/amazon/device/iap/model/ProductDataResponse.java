// Stand-in for the Amazon in-app purchasing response to a product data request (the stand-in
// service is never asked for one).
package com.amazon.device.iap.model;

public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL, FAILED
    }

    private final RequestStatus requestStatus;

    public ProductDataResponse(RequestStatus requestStatus) {
        this.requestStatus = requestStatus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
