/*
 * Wraps the Google Mobile Ads SDK for a native game engine: it loads and shows interstitial and
 * rewarded full-screen ads and places one banner view over the activity's content. The constructor
 * starts SDK initialization, and its completion calls native initializeDone, stores the consent
 * preference and starts caching both full-screen formats. Each failed load is retried on a timer
 * up to a cap. Each full-screen ad reports its outcome to native code through AdFinished, with a
 * reward flag for rewarded videos. While the activity is paused, a dismiss or failure result is
 * held in shared flags and replayed in onResume, which then re-caches both formats.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobHandler {

    /**
     * The has flags mark a ready ad, but the matching ad object is what counts: the availability
     * checks re-read it whenever a flag is false.
     */
    private boolean        hasRewardedVideo        = false;
    private boolean        hasInterstitial		   = false;
    /**
     * Set for a whole load chain, including its timed retries, so a second cache call cannot start
     * a parallel chain.
     */
    private boolean        loadingInterstitial	   = false;
    private boolean        loadingRewardedVideo	   = false;
    /**
     * Set by the reward listener and read when the rewarded ad closes, either at once or later in
     * onResume.
     */
    private boolean        awarded			       = false;
    /**
     * Mirrors the activity lifecycle through onPause and onResume; while true, ad results are
     * deferred instead of reported.
     */
    private boolean        isPaused			       = false;
    /**
     * An empty id disables its format: the cache, availability and show paths for it return early.
     */
    private String         RewardedVideoId         = "";
    private String         InterstitialId			   = "";
    private String         BannerId                = "";
    /**
     * Decides whether ad requests carry the restricted-data extras and which preference entries
     * are written.
     */
    private boolean        Consent				   = false;
    /**
     * Kept so onDestroy can cancel a pending retry runnable.
     */
    private Handler        loadingInterstitialHandler;
    private Handler        loadingRewardedVideoHandler;
    /**
     * Attempts in the current load chain; cacheX resets them to 0 and each Imp call adds one.
     */
    private int            interstitialCacheTries  = 0;
    private int            rewardedVideoCacheTries = 0;
    /**
     * Records that a full-screen result arrived while paused, so onResume can report it.
     */
    private boolean        unhandledCallback	   = false;
    /**
     * Delay in milliseconds between a failed load and the next attempt.
     */
    private int            mReloadTimer			   = 3000;
    public final static String TAG = "[DEBUG][Admob]";

    private InterstitialAd mInterstitialAd;
    private RewardedAd     mRewardedAd;

    private Context        mContext;
    private Activity       mActivity;
    private LinearLayout   mLinearLayout;
    private AdView         mAdView;
    /**
     * Used until showBanner replaces it with the converted position code.
     */
    private int            mInitGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // by default
    /**
     * Non-zero only for position code -1; set by convertIntToGravity and read by getLayoutParams.
     */
    private int            marginLeft, marginTop;

    // =========================================================================
    // === Class functions
    // =========================================================================

    private final AdListener bannerAdListener = new AdListener() {
        // Banner events are only logged; no banner state changes and nothing is reported to native
        // code.
        @Override
        public void onAdLoaded() {
            Log.d(TAG, "Banner is loaded");
        }

        @Override
        public void onAdFailedToLoad(LoadAdError adError) {
            Log.d(TAG, "Banner Failed to load");
        }

        @Override
        public void onAdOpened() {
            Log.d(TAG, "Banner is opened");
        }

        @Override
        public void onAdClicked() {
            Log.d(TAG, "Banner is clicked");
        }

        @Override
        public void onAdClosed() {
            Log.d(TAG, "Banner is closed");
        }
    };

    //
    // === Initializing
    // =========================================================================
    public AdmobHandler(final Context context, final Activity activity, String interstitialId,
                         String videoId, String bannerId, boolean consent) {
        this.mContext = context;
        this.mActivity = activity;

        InterstitialId  = interstitialId;
        RewardedVideoId = videoId;
        BannerId        = bannerId;
        Consent         = consent;

        isPaused         = false;
        unhandledCallback = false;

        // Initialization is asynchronous; the steps that follow in the listener run only on
        // completion. An exception here is only logged, so no caching starts from this path.
        try {
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    AdmobHandler.initializeDone();
                    updateConsentStatus(Consent);
                    cacheInterstitial();
                    cacheRewardedVideo();
                }
            });
        } catch (Exception e) {
            Log.w(TAG, e.toString());
        }

    }

    //
    // === Privacy consent
    // =========================================================================
    public void updateConsentStatus(boolean purposeConsent) {
        // Without consent, the activity's private preferences get gad_rdp = 1 and a privacy
        // string; with consent, both keys are removed. commit writes synchronously, so the entries
        // are stored before the init callback goes on to start loads.
        SharedPreferences sharedPref = mActivity.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        if (!purposeConsent) {
            editor.putInt("gad_rdp", 1);
            editor.putString("IABUSPrivacy_String", "iab string");
        } else {
            editor.remove("gad_rdp");
            editor.remove("IABUSPrivacy_String");
        }
        editor.commit();
    }

    //
    // === Interstitial
    // =========================================================================
    public boolean isInterstitialAvailable() {
        // Returns true when a loaded ad is held, resyncing hasInterstitial from mInterstitialAd on
        // the way. When nothing is loaded and no chain runs, it calls
        // EngineActivity.Admob_cacheInterstitial and still returns false, so a polling caller sees
        // true only on a later call.
        if (InterstitialId.isEmpty())
            return false;
        if (hasInterstitial)
            return true;
        if (mInterstitialAd != null) {
            hasInterstitial = true;
            return true;
        }
        if (!loadingInterstitial) {
            EngineActivity.Admob_cacheInterstitial();
        }
        return false;
    }

    /**
     * Starts a new load chain with the counter at zero, unless the id is empty, an ad is already
     * held (the flags are then resynced) or a chain is already loading.
     */
    public void cacheInterstitial() {
        if (InterstitialId.isEmpty())
            return;
        if (mInterstitialAd != null) {
            Log.d(TAG, "Interstitial is cached");
            loadingInterstitial   = false;
            hasInterstitial       = true;
            interstitialCacheTries = 0;
            return;
        }
        if (loadingInterstitial)
            return;

        loadingInterstitial   = true;
        interstitialCacheTries = 0;
        cacheInterstitialImp();
    }

    /**
     * One load attempt, also re-entered from the retry runnable, so it sets the loading flag and
     * counts the try itself. With the 3000 ms timer, tries 1 to 4 each fail and reschedule, and
     * try 5 fails and clears loadingInterstitial: at most five attempts, with four 3 s waits
     * between them.
     */
    public void cacheInterstitialImp() {
        loadingInterstitial = true;
        interstitialCacheTries++;
        Log.d(TAG, "Load Interstitial");

        InterstitialAd.load(this.mActivity, InterstitialId, getAdRequest(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd     = interstitialAd;
                loadingInterstitial = false;
                hasInterstitial     = true;
                Log.d(TAG, "Interstitial is cached");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "Failed to load Interstitial: " + loadAdError.toString());
                if (interstitialCacheTries < 5) {
                    Log.d(TAG, "Try to cache Interstitial again in " + mReloadTimer + "ms. Tries: " + interstitialCacheTries);
                    // The Handler binds to the looper of the thread running this callback; keeping
                    // it in the field lets onDestroy remove the pending retry.
                    loadingInterstitialHandler = new Handler();
                    loadingInterstitialHandler.postDelayed(new Runnable() { @Override public void run() {
                        Log.d(TAG, "Try to cache Interstitial again");
                        cacheInterstitialImp();
                    }}, mReloadTimer);
                } else {
                    Log.d(TAG, "loadingInterstitial is reset");
                    loadingInterstitial = false;
                }
            }
        });

    }

    /**
     * Returns silently when no ad is ready, in which case the availability check may start a load.
     * The content callback is set before show so that dismissal and failure are routed through it.
     */
    public void showInterstitial() {
        if (!isInterstitialAvailable())
            return;

        // Interstitials earn nothing, so a result held while paused reports no reward.
        awarded = false;

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                Log.d(TAG, "Admob The ad was dismissed.");
                // if callback was called but activity on pause
                if (isPaused) {
                    // Deferred: onResume later reports AdFinished with awarded, which was cleared
                    // above, and re-caches.
                    unhandledCallback = true;
                } else {
                    // Once the ad has shown, mInterstitialAd is null, so this starts a fresh load
                    // chain before native code hears the result.
                    cacheInterstitial();
                    AdFinished(false);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when fullscreen content failed to show.
                Log.d(TAG, "Admob The ad failed to show.");
                // The failed ad is dropped so the next cache call loads a new one rather than
                // resyncing to this one.
                mInterstitialAd = null;
                hasInterstitial = false;
                // if callback was called but activity on pause
                if (isPaused) {
                    unhandledCallback = true;
                } else {
                    cacheInterstitial();
                    AdFinished(false);
                }
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when fullscreen content is shown.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                Log.d(TAG, "Admob The ad was shown.");
                // hasInterstitial is cleared along with the reference, so the availability check
                // cannot report the used ad.
                mInterstitialAd = null;
                hasInterstitial = false;
            }
        });

        mInterstitialAd.show(this.mActivity);
    }

    //
    // === RewardedVideo
    // =========================================================================
    public boolean isRewardedVideoAvailable() {
        // Same pattern as the interstitial check; since the rewarded onAdLoaded does not set
        // hasRewardedVideo, this or cacheRewardedVideo is where the flag becomes true.
        if (RewardedVideoId.isEmpty())
            return false;
        if (hasRewardedVideo)
            return true;
        if (mRewardedAd != null) {
            hasRewardedVideo = true;
            return true;
        }
        if (!loadingRewardedVideo) {
            EngineActivity.Admob_cacheRewardedVideo();
        }
        return false;
    }

    /**
     * Same guards as cacheInterstitial, applied to the rewarded format.
     */
    public void cacheRewardedVideo() {
        if (RewardedVideoId.isEmpty())
            return;
        if (mRewardedAd != null) {
            Log.d(TAG, "RewardedAd is cached");
            loadingRewardedVideo   = false;
            hasRewardedVideo       = true;
            rewardedVideoCacheTries = 0;
            return;
        }
        if (loadingRewardedVideo)
            return;
        loadingRewardedVideo   = true;
        rewardedVideoCacheTries = 0;
        cacheRewardedVideoImp();
    }

    /**
     * Same retry scheme as the interstitial: at most five attempts, mReloadTimer ms apart, before
     * loadingRewardedVideo is cleared.
     */
    public void cacheRewardedVideoImp() {
        loadingRewardedVideo = true;
        rewardedVideoCacheTries++;
        Log.d(TAG, "Load RewardedVideo");

        RewardedAd.load(this.mActivity, RewardedVideoId, getAdRequest(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, "Loading RewardVideo is failed");
                if (rewardedVideoCacheTries < 5) {
                    Log.d(TAG, "Try to cache RewardedVideo again by " + mReloadTimer + "ms. Tries: " + rewardedVideoCacheTries);
                    loadingRewardedVideoHandler = new Handler();
                    loadingRewardedVideoHandler.postDelayed(new Runnable() { @Override public void run() {
                        Log.d(TAG, "Try to cache RewardedVideo again");
                        cacheRewardedVideoImp();
                    }}, mReloadTimer);
                } else {
                    Log.d(TAG,"loadingRewardedVideo is reset");
                    loadingRewardedVideo = false;
                }
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                loadingRewardedVideo = false;
                Log.d(TAG, "Ad was loaded.");
                mRewardedAd = rewardedAd;
            }
        });
    }

    /**
     * awarded links the reward listener and the dismiss callback: onUserEarnedReward sets it, and
     * dismissal passes it to AdFinished, so a reward is credited only if it fired before
     * dismissal.
     */
    public void showRewardedVideo() {
        if (!isRewardedVideoAvailable())
            return;

        awarded = false;

        mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad was shown.");
                mRewardedAd = null;
                hasRewardedVideo = false;
                // Cleared again when the ad appears, so only a reward that arrives after showing
                // is counted.
                awarded = false;
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                Log.d(TAG, "Ad failed to show.");
                mRewardedAd = null;
                hasRewardedVideo = false;
                // if callback was called but activity on pause
                if (isPaused) {
                    unhandledCallback = true;
                } else {
                    // Unlike the interstitial path, native code hears the result before the new
                    // load starts.
                    AdFinished(false);
                    cacheRewardedVideo();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                Log.d(TAG, "Ad was dismissed.");
                // if callback was called but activity on pause
                if (isPaused) {
                    // When deferred, onResume replays AdFinished with the same awarded value.
                    unhandledCallback = true;
                } else {
                    AdFinished(awarded);
                    cacheRewardedVideo();
                }
            }
        });
        mRewardedAd.show(this.mActivity, new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {
                awarded = true;
                Log.d(TAG, "The user earned the reward.");
            }
        });
    }

    //
    // === Banners
    // =========================================================================
    private FrameLayout.LayoutParams getLayoutParams() {
        // Wrap-content params placed by mInitGravity and the margins, which convertIntToGravity
        // must set first.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = mInitGravity;
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        return params;
    }

    /**
     * The position code is converted before params are built, because the conversion also sets the
     * margins. The first call creates a standard-size AdView, adds it over the activity content
     * and starts its load; later calls only move it and show it again.
     */
    public void showBanner(int gravityType) {
        if (BannerId.isEmpty())
            return;
        mInitGravity = convertIntToGravity(gravityType);
        if (mAdView == null) {
            mAdView = new AdView(mActivity);
            mAdView.setAdSize(AdSize.BANNER);
            mAdView.setAdUnitId(BannerId);
            mAdView.setAdListener(bannerAdListener);
            mActivity.addContentView(mAdView, getLayoutParams());
            cacheBanner();
        } else {
            mAdView.setLayoutParams(getLayoutParams());
        }
        mAdView.setVisibility(View.VISIBLE);
    }

    /**
     * GONE keeps the view and its loaded ad, so a later showBanner only repositions it.
     */
    public void hideBanner() {
        if (mAdView != null)
            mAdView.setVisibility(View.GONE);
    }

    /**
     * Requires mAdView to exist; showBanner creates it before calling this.
     */
    public void cacheBanner() {
        mAdView.loadAd(getAdRequest());
    }

    //
    // === Activity lifecycle
    // =========================================================================
    public void onPause() {
        isPaused = true;
    }

    public void onResume() {
        isPaused = false;

        // Replays one held result with the current awarded flag and restarts caching for both
        // formats. Only one pending result is kept, because the flag is a boolean.
        if (unhandledCallback) {
            Log.d(TAG, "Unhandled callback");
            unhandledCallback = false;
            AdFinished(awarded);
            cacheInterstitial();
            cacheRewardedVideo();
        }

    }

    /**
     * Drops the held ads and removes pending retry runnables, so no timed load runs after
     * destruction.
     */
    public void onDestroy() {
        if (mInterstitialAd != null)
            mInterstitialAd = null;
        if (mRewardedAd != null)
            mRewardedAd = null;
        if (loadingRewardedVideoHandler != null) {
            loadingRewardedVideoHandler.removeCallbacksAndMessages(null);
            loadingRewardedVideoHandler = null;
        }
        if (loadingInterstitialHandler != null) {
            loadingInterstitialHandler.removeCallbacksAndMessages(null);
            loadingInterstitialHandler = null;
        }
    }

    //
    // === Native functions
    // =========================================================================
    public static native void initializeDone();
    /**
     * Implemented in native code; isCompleted is true only for a rewarded ad whose reward fired
     * before it was dismissed.
     */
    public static native void AdFinished(boolean isCompleted);

    //
    // === Helper functions
    // =========================================================================
    private AdRequest getAdRequest() {
        // Without consent, the AdMob network extras get rdp = 1 and a privacy string; with
        // consent, the request is plain. Interstitial, rewarded and banner loads all build their
        // request here, so Consent is read again at each load.
        AdRequest.Builder adBuilder = new AdRequest.Builder();

        if (!Consent) {
            Bundle b = new Bundle();
            b.putInt("rdp", 1);
            b.putString("IABUSPrivacy_String", "iab string");
            adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, b);
        }

        return adBuilder.build();
    }

    /**
     * Reads the display cutout's safe insets in pixels; if the window, the root insets or the
     * cutout is missing, it returns all zeros.
     */
    private Insets getSafeInsets() {
        Insets result = new Insets();
        Window window = mActivity.getWindow();
        if (window == null)
            return result;
        WindowInsets windowsInsets = window.getDecorView().getRootWindowInsets();
        if (windowsInsets == null)
            return result;
        DisplayCutout cutout = windowsInsets.getDisplayCutout();
        if (cutout == null)
            return result;
        result.top    = cutout.getSafeInsetTop();
        result.left   = cutout.getSafeInsetLeft();
        result.bottom = cutout.getSafeInsetBottom();
        result.right  = cutout.getSafeInsetRight();
        return result;
    }

    /**
     * Codes 0 to 8 form a 3x3 grid, with the row from gravityType / 3 (top, center, bottom) and
     * the column from gravityType % 3 (left, center, right). For example, 7 gives 7 / 3 = 2 and 7
     * % 3 = 1, so BOTTOM | CENTER_HORIZONTAL. Codes off the grid fall back per axis to TOP and
     * LEFT: 9 gives 3 and 0, so TOP | LEFT.
     */
    private int convertIntToGravity(int gravityType) {
        // -1 pins the banner top-left, with both margins taken from the screen width: on a 1080 px
        // wide screen, left is 1080 * 33 / 100 = 356 and top is 108.
        if (gravityType == -1) {
            marginLeft = convertPercentWToPixel(33);
            marginTop  = convertPercentWToPixel(10);
            return Gravity.TOP | Gravity.LEFT;
        } else {
            // Reset so that a previous -1 placement does not offset grid positions.
            marginLeft = 0;
            marginTop  = 0;
            int ygrav = Gravity.TOP;
            switch (gravityType / 3) {
                case 0: ygrav = Gravity.TOP; break;
                case 1: ygrav = Gravity.CENTER_VERTICAL; break;
                case 2: ygrav = Gravity.BOTTOM; break;
            }
            int xgrav = Gravity.LEFT;
            switch (gravityType % 3) {
                case 0: xgrav = Gravity.LEFT; break;
                case 1: xgrav = Gravity.CENTER_HORIZONTAL; break;
                case 2: xgrav = Gravity.RIGHT; break;
            }
            return ygrav | xgrav;
        }
    }

    /**
     * Pixel holder whose sides default to zero, which stands for no cutout.
     */
    private static class Insets {
        int top = 0;
        int bottom = 0;
        int left = 0;
        int right = 0;
    }

    /**
     * Dividing by the system display density turns pixels into dp: 300 px at density 2.0 gives 150
     * dp.
     */
    private static float convertPixelsToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return px / metrics.density;
    }

    /**
     * Multiplying by density turns dp into pixels: 150 dp at density 2.0 gives 300 px.
     */
    private static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return dp * metrics.density;
    }

    /**
     * The multiplication happens before the division, so integer math keeps precision: 1080 * 33 =
     * 35640, and / 100 gives 356, with the fraction dropped.
     */
    private static int convertPercentWToPixel(int percents) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.widthPixels * percents / 100;
    }

    /**
     * Same calculation as the width version, using the screen height.
     */
    private static int convertPercentHToPixel(int percents) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return metrics.heightPixels * percents / 100;
    }

}
