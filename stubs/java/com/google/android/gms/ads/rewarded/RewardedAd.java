/* Stand-in for the Google Mobile Ads SDK's RewardedAd: load accepts a well-formed ad unit id
 * ("ca-app-pub-<digits>/<digits>") and answers with a blank ad, any other id fails with code 1
 * (invalid request). show reports shown, then the completed ad earns its reward (1 "coins"), then
 * dismissed; an ad can be shown once, a second show fails. All callbacks arrive on the main looper. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {
    private static final String TAG = "AdMob";
    private static final String DOMAIN = "com.google.android.gms.ads";

    private final String mAdUnitId;
    /**
     * The reward is always 1 "coins" in this stub; the real SDK takes the reward's amount and type
     * from the ad unit's settings.
     */
    private final RewardItem mReward = new RewardItem(1, "coins");
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    private RewardedAd(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            // Only the form of the id is checked, and the context and request are ignored; the
            // real SDK asks the ad server and can fail on a well-formed id.
            if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
                Log.d(TAG, "Rewarded ad loaded for " + adUnitId);
                callback.onAdLoaded(new RewardedAd(adUnitId));
            } else {
                Log.d(TAG, "Rewarded ad failed to load, invalid ad unit id: " + adUnitId);
                callback.onAdFailedToLoad(new LoadAdError(1,
                        "Invalid request: malformed ad unit id '" + adUnitId + "'", DOMAIN));
            }
        }});
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /**
     * Shown, reward and dismissed are posted back to back with no screen or user, unlike the real
     * SDK, where they follow the user watching and closing the ad.
     */
    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        final boolean reused = mShown;
        mShown = true;
        Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() { @Override public void run() {
            if (reused) {
                Log.d(TAG, "Rewarded ad " + mAdUnitId + " was already shown");
                if (mCallback != null)
                    mCallback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", DOMAIN));
                return;
            }
            Log.d(TAG, "Rewarded ad " + mAdUnitId + " shown");
            if (mCallback != null)
                mCallback.onAdShowedFullScreenContent();
        }});
        if (reused)
            return;
        main.post(new Runnable() { @Override public void run() {
            Log.d(TAG, "Rewarded ad " + mAdUnitId + " completed, reward " + mReward);
            if (rewardListener != null)
                rewardListener.onUserEarnedReward(mReward);
        }});
        main.post(new Runnable() { @Override public void run() {
            Log.d(TAG, "Rewarded ad " + mAdUnitId + " dismissed");
            if (mCallback != null)
                mCallback.onAdDismissedFullScreenContent();
        }});
    }
}
