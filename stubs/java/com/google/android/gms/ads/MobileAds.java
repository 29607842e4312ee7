/* Stand-in for the Google Mobile Ads SDK's MobileAds: initialize answers on the main looper with an
 * InitializationStatus that records when this process initialized the SDK. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static final String TAG = "AdMob";
    private static long sInitializedAt;

    private MobileAds() {}

    /** Initializes the SDK once per process; every call is answered asynchronously. */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (context == null)
            throw new IllegalArgumentException("Context cannot be null.");
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            if (sInitializedAt == 0)
                sInitializedAt = System.currentTimeMillis();
            final long at = sInitializedAt;
            Log.d(TAG, "MobileAds initialized");
            if (listener != null)
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override public String toString() { return "InitializationStatus{ready since " + at + "}"; }
                });
        }});
    }
}
