/*
 * Wraps the Vungle SDK so native engine code can show interstitial and rewarded video ads, using
 * the same load, retry and pause handling as UnityAdsHandler. When init succeeds, native code is
 * told through initializeDone, consent is sent for GDPR and CCPA, and both placements start
 * loading. Here, cache calls ask Vungle.canPlayAd whether the SDK already holds an ad. Both
 * placements share one play callback, which chooses what to reload by comparing the placement id.
 * Results reach native code through AdFinished, or are held in unhandledCallback while paused
 * until onResume.
 */
package com.ralsaro.engine;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleHandler {

    /**
     * Empty by default; an empty id turns that ad type off, since every check returns early on it.
     */
    private String InterstitialId = "";
    private String RewardedVideoId = "";

    private boolean Consent = false;

    private boolean hasInterstitial;
    private boolean hasRewardedVideo;
    private boolean loadingInterstitial;
    private boolean loadingRewardedVideo;
    private int interstitialCacheTries = 0;
    private int rewardedVideoCacheTries = 0;
    /**
     * Set when a play callback arrives while paused; onResume then reports awarded and reloads
     * both placements.
     */
    private boolean unhandledCallback = false;
    private boolean isPaused;
    /**
     * Set only by onAdRewarded and cleared at each show, so it stays false for interstitials.
     */
    private boolean awarded;
    /**
     * Delay in milliseconds before each load retry.
     */
    private int mReloadTimer = 3000;
    public static final String TAG = "[DEBUG][Vungle]";

    private Handler loadingInterstitialHandler;
    private Handler loadingRewardedVideoHandler;

    /**
     * Vungle.init receives the application context, so the handler keeps no reference to the
     * activity.
     */
    public VungleHandler(Context ActivityContext, String VungleAppID, String InterId, String RewardedVideoId, boolean Gdpr) {
        isPaused = false;
        unhandledCallback = false;

        this.InterstitialId = InterId;
        this.RewardedVideoId = RewardedVideoId;
        this.Consent = Gdpr;

        final InitCallback initCallback = new InitCallback() {
            @Override
            public void onSuccess() {
                initializeDone();
                // Consent is sent before the first loads are requested.
                updateConsentStatus(Consent);
                cacheInterstitial();
                cacheRewardedVideo();
            }

            @Override
            public void onError(VungleException t) {
                // Init errors are only logged, so no load is requested afterwards.
                Log.d(TAG, "onError [" + t.getLocalizedMessage() + "]" );
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
            }
        };
        Vungle.init(VungleAppID, ActivityContext.getApplicationContext(), initCallback);
    }


    // --------------- Interstitial ---------------
    public boolean isInterstitialAvailable() {
        if( InterstitialId.isEmpty() ) {
            return false;
        }
        if(hasInterstitial) {
            return true;
        }
        if(!loadingInterstitial) {
            cacheInterstitial();
        }
        return false;
    }

    public void cacheInterstitial() {
        if( InterstitialId.isEmpty() ) {
            return;
        }
        // Asking the SDK rather than the local flag lets an ad the SDK already holds mark the
        // placement ready without a new load.
        if( Vungle.canPlayAd(InterstitialId) ) {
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
     * One load attempt, also run by the delayed retries: at most five attempts per cycle, 3000 ms
     * apart, each retry posted to a new Handler on the calling thread's looper.
     */
    public void cacheInterstitialImp() {
        loadingInterstitial = true;
        interstitialCacheTries ++;
        Log.d (TAG, "Load Interstitial");

        Vungle.loadAd(InterstitialId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                Log.d (TAG, "Interstitial is cached");
                loadingInterstitial = false;
                hasInterstitial = true;
            }

            @Override
            public void onError(String id, VungleException t) {
                Log.d (TAG, "Failed to load Interstitial");
                // Tries 1 to 4 schedule another attempt, and the fifth failure clears the loading
                // flag so a later check can start over.
                if(interstitialCacheTries < 5) {
                    Log.d(TAG, "Try to cache Interstitial again in " + mReloadTimer + "ms. Tries: " + interstitialCacheTries);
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
                    loadingInterstitial = false;
                }
            }
        });
    }

    public void showInterstitial() {
        // canPlayAd confirms that the SDK still holds the ad; once played it is used up.
        if(isInterstitialAvailable() && Vungle.canPlayAd(InterstitialId)){
            awarded = false;
            // Cleared before playing so the next availability check starts a new load instead of
            // reporting the played ad.
            hasInterstitial = false;
            Vungle.playAd(InterstitialId, null, vunglePlayAdCallback);
        }
    }

    // --------------- RewardedVideo ---------------
    public boolean isRewardedVideoAvailable() {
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

    public void cacheRewardedVideo() {
        if( RewardedVideoId.isEmpty() ) {
            return;
        }
        if( Vungle.canPlayAd(RewardedVideoId) ) {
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
    public void cacheRewardedVideoImp() {
        loadingRewardedVideo = true;
        rewardedVideoCacheTries ++;
        Log.d (TAG, "Load RewardedVideo");

        Vungle.loadAd(RewardedVideoId, new LoadAdCallback() {
            @Override
            public void onAdLoad(String id) {
                Log.d (TAG, "RewardVideo is cached");
                loadingRewardedVideo = false;
                hasRewardedVideo = true;
            }

            @Override
            public void onError(String id, VungleException t) {
                Log.d (TAG, "Loading RewardVideo is failed");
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
        // Same checks as showInterstitial; the reward flag is cleared so only onAdRewarded during
        // this play can set it.
        if(isRewardedVideoAvailable() && Vungle.canPlayAd(RewardedVideoId)) {
            awarded = false;
            hasRewardedVideo = false;
            Vungle.playAd(RewardedVideoId, null, vunglePlayAdCallback);
        }
    }

    /**
     * One callback instance serves both placements, so its methods tell them apart by placement
     * id.
     */
    private final PlayAdCallback vunglePlayAdCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String id) {
        }
        // Left empty; the result is taken from onAdRewarded and the one-argument onAdEnd.
        @Override
        public void onAdEnd(String id, boolean completed, boolean isCTAClicked) {
        }
        @Override
        public void onAdRewarded(String id) {
            // The one-argument onAdEnd reports this value, so a rewarded play that never reaches
            // here reports false.
            awarded = true;
        }
        @Override
        public void onAdEnd(String id) {
            Log.d(TAG, "new onAdEnd is running" );
            if(isPaused) {
                unhandledCallback = true;
            } else {
                // Any id other than the interstitial id is treated as the rewarded placement.
                if( id.equals(InterstitialId) ) {
                    cacheInterstitial();
                } else {
                    cacheRewardedVideo();
                }
                AdFinished(awarded);
            }
        }
        /** Not used */
        @Override public void onAdLeftApplication(String id) {}
        @Override public void onAdViewed(String id) {}
        @Override public void onAdClick(String id) {}

        @Override
        public void onError(String id, VungleException i_exception) {
            // A play error always reports no reward, or defers it when paused.
            if(isPaused) {
                unhandledCallback = true;
            } else {
                if ( id.equals(InterstitialId) ) {
                    cacheInterstitial();
                } else {
                    cacheRewardedVideo();
                }
                AdFinished(false);
            }
        }

        @Override
        public void creativeId(String s) {

        }
    };

    public void updateConsentStatus(boolean Consent) {
        Log.d(TAG, "updateConsentStatus is running");

        // The same status is sent for GDPR consent and for CCPA.
        Vungle.Consent consentStatus;
        if(Consent)
        {
            consentStatus = Vungle.Consent.OPTED_IN ;
        } else {
            consentStatus = Vungle.Consent.OPTED_OUT ;
        }

        // The string passed with the GDPR status is a fixed version label sent with every update.
        Vungle.updateConsentStatus(consentStatus, "1.0.0");
        Vungle.updateCCPAStatus(consentStatus );
    }

    public void onPause() {
        isPaused = true;
    }
    /**
     * Delivers at most one deferred result, then reloads both placements, because the deferred
     * callback skipped its own reload.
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
     * Drops pending retry runnables so no queued load attempt runs later.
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
     * Tells native code a play has ended; the argument is true only when onAdRewarded fired during
     * that play.
     */
    public static native void AdFinished(boolean Awarded);

}
