/* Stand-in for the User Messaging Platform SDK's ConsentInformation: the consent state of this
 * application. Consent is not required here: the status is UNKNOWN until the first consent info
 * update succeeds and NOT_REQUIRED after it; no form is configured, so none is available. The
 * update is answered on the main looper. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class ConsentInformation {
    private int mStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {}

    public void requestConsentInfoUpdate(Activity activity, final ConsentRequestParameters params,
                                         final OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            mStatus = ConsentStatus.NOT_REQUIRED;
            Log.d(UserMessagingPlatform.TAG, "Consent info updated (" + params + "): consent not required");
            successListener.onConsentInfoUpdateSuccess();
        }});
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public int getConsentStatus() {
        return mStatus;
    }

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;

        private ConsentStatus() {}
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
