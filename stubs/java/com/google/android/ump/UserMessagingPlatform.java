/* Stand-in for the User Messaging Platform SDK's UserMessagingPlatform: hands out one
 * ConsentInformation per application, and loads a consent form (asynchronously, on the main
 * looper). No consent message is configured here, so the form is a blank one that closes when
 * shown. */
package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.WeakHashMap;

public final class UserMessagingPlatform {
    static final String TAG = "UMP";
    private static final Map<Context, ConsentInformation> sInfos = new WeakHashMap<Context, ConsentInformation>();

    private UserMessagingPlatform() {}

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ConsentInformation info = sInfos.get(app);
        if (info == null) {
            info = new ConsentInformation();
            sInfos.put(app, info);
        }
        return info;
    }

    public static void loadConsentForm(Context context, final OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            Log.d(TAG, "Consent form loaded");
            successListener.onConsentFormLoadSuccess(new ConsentForm());
        }});
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }
}
