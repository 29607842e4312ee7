/*
 * Wraps the Unity Ads SDK so native engine code can show interstitial and rewarded video ads and
 * learn how each one ended. The constructor starts SDK initialization. When it succeeds, native
 * code is told through initializeDone, consent metadata is committed, and both placements start
 * loading. Each placement keeps its own ready flag, loading flag and try counter, while show
 * callbacks clear the ready flag, reload and report the result through AdFinished. The host must
 * forward onPause, onResume and onDestroy: a result that arrives while paused is held in
 * unhandledCallback and the shared awarded flag until onResume delivers it.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsHandler {

    private Activity mActivity;
    private String InterstitialId;
    private String RewardedVideoId;
    private String BannerId;
    /**
     * Consent given at construction; it is applied only once initialization succeeds, because the
     * metadata is committed from the init callback.
     */
    private boolean Consent;

    /**
     * True after a load for the interstitial placement succeeds, until a show finishes or fails;
     * isInterstitialAvailable reports this flag directly.
     */
    private boolean hasInterstitial;
    private boolean hasRewardedVideo;
    /**
     * True from the moment a load is requested until it succeeds or the retry limit is reached,
     * including the delays between retries, so repeated cache calls don't start parallel loads.
     */
    private boolean loadingInterstitial;
    private boolean loadingRewardedVideo;
    /**
     * Load attempts in the current cycle: cacheInterstitial resets it to 0 and each
     * cacheInterstitialImp call adds one before loading.
     */
    private int interstitialCacheTries = 0;
    private int rewardedVideoCacheTries = 0;
    /**
     * Set when a show callback arrives while paused; onResume then reports the stored awarded
     * value and restarts loading.
     */
    private boolean unhandledCallback;
    private boolean isPaused;
    /**
     * Shared by both placements, so only the result of the latest show is kept.
     */
    private boolean awarded;
    /**
     * Delay in milliseconds before each load retry.
     */
    private int mReloadTimer = 3000;
    public static final String TAG = "[DEBUG][Unity]";

    /**
     * Kept so onDestroy can drop pending retries; each failed load replaces it with a new Handler.
     */
    private Handler loadingInterstitialHandler;
    private Handler loadingRewardedVideoHandler;

    /**
     * Stores the placement ids and consent, then starts initialization. An empty placement id
     * turns that ad type off, since every cache and availability check returns early on an empty
     * id. Initialization failure is only logged, so in that case no load is ever requested.
     */
    public UnityAdsHandler(Activity activity, String GameIdUnity, String InterId, String RewVidId, String BannerId, boolean Gdpr) {
        mActivity = activity;

        InterstitialId = InterId;
        RewardedVideoId = RewVidId;
        this.BannerId = BannerId;
        Consent = Gdpr;

        isPaused = false;
        unhandledCallback = false;

        UnityAds.initialize(mActivity, GameIdUnity, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                Log.d(TAG, "Initialization Complete");
                // initializeDone and the consent metadata come before the first loads are
                // requested.
                initializeDone();
                updateConsentStatus(Consent);
                cacheInterstitial();
                cacheRewardedVideo();
            }
            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String i_message) {
                Log.d(TAG, "Initialization Failed: " + i_message);
            }
        });
    }

    /**
     * Asks the SDK directly rather than tracking the init callback.
     */
    public boolean isInitialized() { return UnityAds.isInitialized(); }

    // --------------- Interstitial ---------------
    public boolean isInterstitialAvailable() {
        // An empty id disables interstitials entirely.
        if( InterstitialId.isEmpty() ) {
            Log.d (TAG, "InterstitialId is EMPTY");
            return false;
        }
        if(hasInterstitial) {
            return true;
        }
        // A call made while nothing is loading starts a new load cycle, so a caller that polls
        // until this returns true also drives reloading after the retry limit was reached.
        if(!loadingInterstitial) {
            cacheInterstitial();
        }
        Log.d (TAG, "Interstitial is NOT ready");
        return false;
    }

    /**
     * Starts a new load cycle: it does nothing when an ad is ready or a load is running, and
     * otherwise resets the try counter so the limit counts from this call.
     */
    public void cacheInterstitial() {
        if( InterstitialId.isEmpty() ) {
            return;
        }
        if(hasInterstitial) {
            Log.d (TAG, "Interstitial is cached");
            loadingInterstitial = false;
            hasInterstitial = true;
            interstitialCacheTries = 0;
            return;
        }
        if(loadingInterstitial) {
            return;
        }

        loadingInterstitial = true;
        interstitialCacheTries = 0;
        cacheInterstitialImp();
    }
    /**
     * One load attempt, also run by the delayed retries, so it never resets the counter. The first
     * call makes tries 1, and failures at tries 1 to 4 each schedule another attempt 3000 ms
     * later, while the fifth failure ends the cycle: at most five loads, about 12 seconds of
     * waiting in total.
     */
    public void cacheInterstitialImp() {
        loadingInterstitial = true;
        interstitialCacheTries ++;
        Log.d (TAG, "Load Interstitial");

        UnityAds.load(InterstitialId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.d (TAG, "Interstitial is cached");
                loadingInterstitial = false;
                hasInterstitial = true;
            }
            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.d(TAG, "Failed to load Interstitial");
                if(interstitialCacheTries < 5) {
                    Log.d(TAG, "Try to cache Interstitial again in " + mReloadTimer + "ms. Tries: " + interstitialCacheTries);
                    // new Handler() binds to the looper of the thread running this failure
                    // callback, and the retry runs on that thread.
                    loadingInterstitialHandler = new Handler();
                    loadingInterstitialHandler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            Log.d(TAG, "Try to cache Interstitial again");
                            cacheInterstitialImp();
                        }
                    }, mReloadTimer);
                } else {
                    Log.d (TAG, "loadingInterstitial is reset");
                    // Clearing the flag lets the next availability check or cache call start a
                    // fresh cycle of five tries.
                    loadingInterstitial = false;
                }
            }
        });
    }

    /**
     * Shows only when the ready flag is set; otherwise the availability check may start a load and
     * nothing is reported to native code.
     */
    public void showInterstitial() {
        if(isInterstitialAvailable()){
            // Interstitials never set awarded, so a report deferred to onResume also passes false.
            awarded = false;
            UnityAds.show(mActivity, InterstitialId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    Log.d (TAG, "Failed to show ad for " + placementId + " with error: [" + error + "] " + message);
                    // The ad counts as spent even when showing fails, so the next cache call loads
                    // a new one.
                    hasInterstitial = false;

                    // While paused, both the reload and the report wait for onResume.
                    if(isPaused) {
                        unhandledCallback = true;
                    } else {
                        cacheInterstitial();
                        AdFinished(false);
                    }
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    Log.v (TAG, "onUnityAdsShowStart: " + placementId);
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    Log.v (TAG, "onUnityAdsShowClick: " + placementId);
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    Log.d (TAG, "The ad was shown." );
                    hasInterstitial = false;

                    if(isPaused) {
                        unhandledCallback = true;
                    } else {
                        cacheInterstitial();
                        AdFinished(false);
                    }
                }
            });
        }
    }

    // --------------- RewardedVideo ---------------
    public boolean isRewardedVideoAvailable() {
        // An empty id disables rewarded videos; otherwise this mirrors isInterstitialAvailable,
        // including starting a load when idle.
        if( RewardedVideoId.isEmpty() ) {
            return false;
        }
        if(hasRewardedVideo) {
            return true;
        }
        if(!loadingRewardedVideo) {
            cacheRewardedVideo();
        }
        return false;
    }

    /**
     * Same cycle rules as cacheInterstitial, with a separate flag and counter for the rewarded
     * placement.
     */
    public void cacheRewardedVideo() {
        if( RewardedVideoId.isEmpty() ) {
            return;
        }
        if(hasRewardedVideo) {
            Log.d (TAG, "RewardedAd is cached");
            loadingRewardedVideo = false;
            hasRewardedVideo = true;
            rewardedVideoCacheTries = 0;
            return;
        }
        if(loadingRewardedVideo) {
            return;
        }

        loadingRewardedVideo = true;
        rewardedVideoCacheTries = 0;
        cacheRewardedVideoImp();
    }
    /**
     * Same five-attempt retry, 3000 ms apart, as cacheInterstitialImp.
     */
    public void cacheRewardedVideoImp() {
        loadingRewardedVideo = true;
        rewardedVideoCacheTries ++;
        Log.d (TAG, "Load RewardedVideo");

        UnityAds.load(RewardedVideoId, new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                Log.d (TAG, "RewardVideo is cached");
                loadingRewardedVideo = false;
                hasRewardedVideo = true;
            }
            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.d(TAG, "Loading RewardVideo is failed");
                if(rewardedVideoCacheTries < 5) {
                    Log.d(TAG, "Try to cache RewardedVideo again by " + mReloadTimer + "ms. Tries: " + rewardedVideoCacheTries);
                    loadingRewardedVideoHandler = new Handler();
                    loadingRewardedVideoHandler.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            Log.d(TAG, "Try to cache RewardedVideo again");
                            cacheRewardedVideoImp();
                        }
                    }, mReloadTimer);
                } else {
                    Log.d (TAG, "loadingRewardedVideo is reset");
                    loadingRewardedVideo = false;
                }
            }
        });
    }

    public void showRewardedVideo() {
        if(isRewardedVideoAvailable()) {
            awarded = false;

            UnityAds.show(mActivity, RewardedVideoId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                @Override
                public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                    Log.d (TAG, "Failed to show ad for " + placementId + " with error: [" + error + "] " + message);
                    hasRewardedVideo = false;

                    if(isPaused) {
                        unhandledCallback = true;
                    } else {
                        cacheRewardedVideo();
                        AdFinished(false);
                    }
                }

                @Override
                public void onUnityAdsShowStart(String placementId) {
                    Log.v (TAG, "onUnityAdsShowStart: " + placementId);
                    // Cleared again at playback start so a true value from an earlier show can't
                    // carry over.
                    awarded = false;
                }

                @Override
                public void onUnityAdsShowClick(String placementId) {
                    Log.v (TAG, "onUnityAdsShowClick: " + placementId);
                }

                @Override
                public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                    Log.d (TAG, "The ad was shown." );
                    hasRewardedVideo = false;
                    // Only the COMPLETED state grants the reward; any other completion state
                    // reports false.
                    if(state.equals(UnityAds.UnityAdsShowCompletionState.COMPLETED)) {
                        awarded = true;
                    } else {
                        awarded = false;
                    }

                    if(isPaused) {
                        unhandledCallback = true;
                    } else {
                        cacheRewardedVideo();
                        AdFinished(awarded);
                    }
                }
            });
        }
    }

    /**
     * Commits all three privacy keys in one metadata write: consent true allows behavioral ads and
     * grants GDPR and privacy consent, false sets each one to the opposite.
     */
    public void updateConsentStatus(boolean Consent) {

        MetaData privacyMetaData = new MetaData(mActivity);
        //true for personalized ads
        //false for non-personalized ads
        if(Consent) {
            privacyMetaData.set("user.nonbehavioral", false);
            privacyMetaData.set("gdpr.consent", true);
            privacyMetaData.set("privacy.consent", true);
        } else {
            privacyMetaData.set("user.nonbehavioral", true);
            privacyMetaData.set("gdpr.consent", false);
            privacyMetaData.set("privacy.consent", false);
        }
        privacyMetaData.commit();
    }

    public void onPause() {
        isPaused = true;
    }
    /**
     * Delivers at most one deferred result, using whatever awarded holds, then restarts loading
     * for both placements because the deferred callback skipped its own reload.
     */
    public void onResume() {
        isPaused = false;
        if(unhandledCallback) {
            Log.d(TAG, "Unhandled callback" );
            unhandledCallback = false;
            AdFinished(awarded);
            cacheInterstitial();
            cacheRewardedVideo();
        }
    }

    /**
     * Drops pending retry runnables so no queued load attempt runs later; the loading flags are
     * left as they are.
     */
    public void onDestroy() {
        if(loadingRewardedVideoHandler != null) {
            loadingRewardedVideoHandler.removeCallbacksAndMessages(null);
            loadingRewardedVideoHandler = null;
        }
        if(loadingInterstitialHandler != null) {
            loadingInterstitialHandler.removeCallbacksAndMessages(null);
            loadingInterstitialHandler = null;
        }
    }

    // --------------------------------------------------------
    public static native void initializeDone();
    /**
     * Tells native code a show has ended; the argument is true only for a fully completed rewarded
     * video.
     */
    public static native void AdFinished(boolean Awarded);

}
