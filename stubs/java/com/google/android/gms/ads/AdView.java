/* Stand-in for the Google Mobile Ads SDK's AdView: a banner view. loadAd checks the ad unit id
 * ("ca-app-pub-<digits>/<digits>"); a good id shows a blank ad of the banner's size and reports
 * onAdLoaded, any other id reports onAdFailedToLoad with code 1 (invalid request). Both on the
 * main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final String TAG = "AdMob";

    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        if (mAdSize == null || mAdUnitId == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        final String unitId = mAdUnitId;
        final AdSize size = mAdSize;
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            if (unitId.matches("ca-app-pub-\\d+/\\d+")) {
                float density = getResources().getDisplayMetrics().density;
                View blank = new View(getContext());
                removeAllViews();
                addView(blank, new LayoutParams(Math.round(size.widthDp * density),
                        Math.round(size.heightDp * density)));
                Log.d(TAG, "Banner " + size + " loaded for " + unitId);
                if (mAdListener != null)
                    mAdListener.onAdLoaded();
            } else {
                Log.d(TAG, "Banner failed to load, invalid ad unit id: " + unitId);
                if (mAdListener != null)
                    mAdListener.onAdFailedToLoad(new LoadAdError(1,
                            "Invalid request: malformed ad unit id '" + unitId + "'", "com.google.android.gms.ads"));
            }
        }});
    }
}
