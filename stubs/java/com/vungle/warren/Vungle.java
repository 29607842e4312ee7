/* Stand-in for the Vungle SDK's Vungle: init accepts any non-blank app id; loadAd accepts a
 * placement id of letters, digits, '_' or '-' once initialized; playAd plays a loaded placement as
 * a blank ad (onAdStart, onAdViewed, onAdRewarded for a rewarded placement, onAdEnd(id, true,
 * false), onAdEnd(id)) and uses it up, so canPlayAd is false until it is loaded again. A placement
 * counts as rewarded when its id contains "reward" (any case). All answers arrive on the main
 * looper. Consent values are kept in the stand-in's SharedPreferences file "vungle_consent"
 * (private mode): "consent_status" and "ccpa_status" hold the Consent name (OPTED_IN/OPTED_OUT),
 * "consent_message_version" the version string; values set before init are written at init. The
 * state belongs to the application given to init: init for another application (a new process,
 * or a new Robolectric test) starts from scratch. */
package com.vungle.warren;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vungle.warren.error.VungleException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Vungle {
    private static final String TAG = "Vungle";
    private static final String PREFS = "vungle_consent";
    private static final int ERR_INVALID_APP_ID = 1, ERR_NOT_INITIALIZED = 2,
            ERR_INVALID_PLACEMENT = 3, ERR_NOT_LOADED = 4;

    private static Context sApp;
    private static boolean sInitialized;
    private static final Set<String> sLoaded = new HashSet<String>();
    private static final Map<String, String> sPendingConsent = new HashMap<String, String>();

    private Vungle() {}

    public enum Consent { OPTED_IN, OPTED_OUT }

    public static synchronized void init(final String appId, Context appContext, final InitCallback callback) {
        if (appContext != sApp) {
            sApp = appContext;
            sInitialized = false;
            sLoaded.clear();
        }
        post(new Runnable() { @Override public void run() {
            if (appId == null || appId.trim().isEmpty()) {
                Log.d(TAG, "Init failed: blank app id");
                callback.onError(new VungleException(ERR_INVALID_APP_ID));
                return;
            }
            synchronized (Vungle.class) {
                sInitialized = true;
                storeConsent();
            }
            Log.d(TAG, "Initialized with app id " + appId);
            callback.onSuccess();
        }});
    }

    public static synchronized boolean canPlayAd(String id) {
        return sLoaded.contains(id);
    }

    public static synchronized void loadAd(final String id, final LoadAdCallback callback) {
        final boolean initialized = sInitialized;
        post(new Runnable() { @Override public void run() {
            int error = !initialized ? ERR_NOT_INITIALIZED
                    : (id == null || !id.matches("[A-Za-z0-9_-]+")) ? ERR_INVALID_PLACEMENT : 0;
            if (error != 0) {
                VungleException e = new VungleException(error);
                Log.d(TAG, "Load of " + id + " failed: " + e.getLocalizedMessage());
                callback.onError(id, e);
                return;
            }
            synchronized (Vungle.class) { sLoaded.add(id); }
            Log.d(TAG, "Loaded " + id);
            callback.onAdLoad(id);
        }});
    }

    public static synchronized void playAd(final String id, AdConfig config, final PlayAdCallback callback) {
        final boolean loaded = sLoaded.remove(id);
        post(new Runnable() { @Override public void run() {
            if (!loaded) {
                Log.d(TAG, "Play of " + id + " failed: not loaded");
                callback.onError(id, new VungleException(ERR_NOT_LOADED));
                return;
            }
            Log.d(TAG, "Playing " + id);
            callback.onAdStart(id);
            callback.onAdViewed(id);
            if (id.toLowerCase().contains("reward"))
                callback.onAdRewarded(id);
            callback.onAdEnd(id, true, false);
            callback.onAdEnd(id);
        }});
    }

    public static synchronized void updateConsentStatus(Consent status, String consentMessageVersion) {
        sPendingConsent.put("consent_status", status.name());
        sPendingConsent.put("consent_message_version", consentMessageVersion);
        storeConsent();
    }

    public static synchronized void updateCCPAStatus(Consent status) {
        sPendingConsent.put("ccpa_status", status.name());
        storeConsent();
    }

    /** Writes the consent values set so far, once the SDK has an application to write them for. */
    private static void storeConsent() {
        if (!sInitialized || sApp == null || sPendingConsent.isEmpty())
            return;
        SharedPreferences.Editor editor = sApp.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> e : sPendingConsent.entrySet())
            editor.putString(e.getKey(), e.getValue());
        editor.commit();
        Log.d(TAG, "Consent stored: " + sPendingConsent);
        sPendingConsent.clear();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
