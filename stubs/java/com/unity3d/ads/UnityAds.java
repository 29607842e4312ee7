/* Stand-in for the Unity Ads SDK's UnityAds: initialize accepts any non-blank game id; load
 * accepts a placement id of letters, digits, '_' or '-' once initialized; show plays a loaded
 * placement as a blank ad (start, then complete with COMPLETED) and uses it up, so it must be
 * loaded again. All answers arrive on the main looper. The state belongs to the application that
 * initialized the SDK: initializing for another application (a new process, or a new Robolectric
 * test) starts from scratch. */
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Unlike the SDK, which shows a full-screen ad over the given activity, this stub plays no real ad
 * and ignores the activity and show options passed to show.
 */
public final class UnityAds {
    private static final String TAG = "UnityAds";

    private static Context sApp;
    private static boolean sInitialized;
    private static final Set<String> sLoaded = new HashSet<String>();

    private UnityAds() {}

    public static synchronized void initialize(Context context, final String gameId,
                                               final IUnityAdsInitializationListener listener) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != sApp) {
            sApp = app;
            sInitialized = false;
            sLoaded.clear();
        }
        post(new Runnable() { @Override public void run() {
            if (gameId == null || gameId.trim().isEmpty()) {
                Log.d(TAG, "Initialization failed: blank game id");
                if (listener != null)
                    listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Game id is blank");
                return;
            }
            synchronized (UnityAds.class) { sInitialized = true; }
            Log.d(TAG, "Initialized with game id " + gameId);
            if (listener != null)
                listener.onInitializationComplete();
        }});
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static synchronized void load(final String placementId, final IUnityAdsLoadListener listener) {
        final boolean initialized = sInitialized;
        post(new Runnable() { @Override public void run() {
            if (!initialized) {
                Log.d(TAG, "Load of " + placementId + " failed: not initialized");
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INITIALIZE_FAILED, "Unity Ads is not initialized");
            } else if (placementId == null || !placementId.matches("[A-Za-z0-9_-]+")) {
                Log.d(TAG, "Load of " + placementId + " failed: invalid placement id");
                listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.INVALID_ARGUMENT, "Invalid placement id: " + placementId);
            } else {
                synchronized (UnityAds.class) { sLoaded.add(placementId); }
                Log.d(TAG, "Loaded " + placementId);
                listener.onUnityAdsAdLoaded(placementId);
            }
        }});
    }

    public static synchronized void show(Activity activity, final String placementId, UnityAdsShowOptions options,
                                         final IUnityAdsShowListener listener) {
        final boolean ready = sLoaded.remove(placementId);
        post(new Runnable() { @Override public void run() {
            if (!ready) {
                Log.d(TAG, "Show of " + placementId + " failed: not loaded");
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement " + placementId + " is not ready");
                return;
            }
            Log.d(TAG, "Showing " + placementId);
            listener.onUnityAdsShowStart(placementId);
        }});
        // A shown placement always ends with COMPLETED and never reports a click or SKIPPED,
        // whereas the SDK reports these as the user acts on the ad.
        if (ready)
            post(new Runnable() { @Override public void run() {
                Log.d(TAG, "Completed " + placementId);
                listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
            }});
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Each enum holds only the values this stub reports; the SDK's enums have more, such as
     * NO_FILL for a failed load.
     */
    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT }

    public enum UnityAdsShowError { NOT_READY }

    public enum UnityAdsShowCompletionState { COMPLETED, SKIPPED }
}
