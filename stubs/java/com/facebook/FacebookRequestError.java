// Stand-in for the Facebook Graph API's error of one request.
package com.facebook;

public final class FacebookRequestError {
    /**
     * Unlike the SDK's class, this stub has no getErrorCode().
     */
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
