package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK (not rebuilt here): the error a failed load
 * reports; here always a no-fill.
 */
public class AdError {

    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
