/* Stand-in for the User Messaging Platform SDK's ConsentForm: a blank form with no choices, which
 * closes as soon as it is shown (onConsentFormDismissed(null) on the main looper). It records no
 * consent. A form can be shown once; a second show is dismissed with a FormError. */
package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class ConsentForm {
    private boolean mShown;

    ConsentForm() {}

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        final FormError error = mShown ? new FormError(3, "Consent form has already been shown.") : null;
        mShown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
            Log.d(UserMessagingPlatform.TAG, error == null ? "Consent form shown and closed" : error.toString());
            listener.onConsentFormDismissed(error);
        }});
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
