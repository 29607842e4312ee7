/* Stand-in for the Google Mobile Ads SDK's InterstitialAd: load accepts a well-formed ad unit id
 * ("ca-app-pub-<digits>/<digits>") and answers with a blank ad, any other id fails with code 1
 * (invalid request). show reports shown, then dismissed as if the user closed it; an ad can be
 * shown once, a second show fails. All callbacks arrive on the main looper. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public final class InterstitialAd {
    private static final String TAG = "AdMob";
    private static final String DOMAIN = "com.google.android.gms.ads";

    private final String mAdUnitId;
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    private InterstitialAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                Log.d(TAG, "Interstitial loaded for " + adUnitId);
                callback.onAdLoaded(new InterstitialAd(adUnitId));
            } else {
                Log.d(TAG, "Interstitial failed to load, invalid ad unit id: " + adUnitId);
                callback.onAdFailedToLoad(new LoadAdError(1,
                        "Invalid request: malformed ad unit id '" + adUnitId + "'", DOMAIN));
            }
        }});
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        final boolean reused = mShown;
        mShown = true;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() { @Override public void run() {
            if (mCallback == null)
                return;
            if (reused) {
                Log.d(TAG, "Interstitial " + mAdUnitId + " was already shown");
                mCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", DOMAIN));
            } else {
                Log.d(TAG, "Interstitial " + mAdUnitId + " shown");
                mCallback.onAdShowedFullScreenContent();
            }
        }});
        if (!reused)
            main.post(new Runnable() { @Override public void run() {
                Log.d(TAG, "Interstitial " + mAdUnitId + " dismissed");
                if (mCallback != null)
                    mCallback.onAdDismissedFullScreenContent();
            }});
    }
}
