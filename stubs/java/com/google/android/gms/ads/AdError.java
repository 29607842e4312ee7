/* Stand-in for the Google Mobile Ads SDK's AdError: an error code, message and domain. */
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    @Override
    public String toString() {
        return "{Code: " + mCode + ", Message: " + mMessage + ", Domain: " + mDomain + "}";
    }
}
