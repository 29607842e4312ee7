/* Stand-in for the Google Mobile Ads SDK's LoadAdError: the AdError of a failed ad load (code 1 is
 * an invalid request, e.g. a malformed ad unit id). */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
