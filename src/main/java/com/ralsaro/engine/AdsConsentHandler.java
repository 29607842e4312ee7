/*
 * Asks the User Messaging Platform whether consent is needed, shows the consent form when it is,
 * and reports one yes or no on purpose consent to native code through returnConsent. The
 * constructor starts the info request, and its success path either loads the form through loadForm
 * or decides from the consent status alone. After a form is shown or skipped, the answer is read
 * from the IABTCF_PurposeConsents entry in the default shared preferences.
 */
package com.ralsaro.engine;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

/**
 * Requests UMP consent info on construction. Every path, success or failure, ends in exactly one
 * returnConsent call to native code, unless onDestroy comes first: answers after it are dropped.
 */
public class AdsConsentHandler  {
    private Activity mActivity;
    private Context mContext;
    /**
     * Keeps the loaded form; onDestroy clears it.
     */
    private ConsentForm mConsentForm;
    /**
     * Null after onDestroy; the success listeners check it so that late answers are dropped.
     */
    private ConsentInformation mConsentInformation;

    public AdsConsentHandler(Activity activity, Context context){
        mActivity = activity;
        mContext = context;

        // Set tag for under age of consent. Here false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        mConsentInformation = UserMessagingPlatform.getConsentInformation(mContext);

        mConsentInformation.requestConsentInfoUpdate(
                mActivity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (mConsentInformation == null)
                            return;
                        // The consent information state was updated.
                        // You are now ready to check if a form is
                        // available.
                        if (mConsentInformation.isConsentFormAvailable()) {
                            loadForm(false); // load consent form
                        } else {
                            // With no form available, consent counts as given only when the status
                            // is NOT_REQUIRED; any other status reports false.
                            returnConsent(mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.NOT_REQUIRED);
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        Log.d(TAG, "requestConsentInfo failed! Error: " + formError);
                        // A failed info request reports refusal.
                        returnConsent(false);
                    }
                });
    }

    /**
     * forceShow true opens the form even when consent is not REQUIRED, so a caller can reopen it;
     * the constructor passes false.
     */
    public void loadForm(final boolean forceShow){
        UserMessagingPlatform.loadConsentForm(
                mContext,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if (mConsentInformation == null)
                            return;
                        mConsentForm = consentForm;
                        // The form opens only for REQUIRED status or forceShow; otherwise the
                        // stored answer is reported straight away.
                        if(mConsentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED || forceShow) {
                            consentForm.show(
                                    mActivity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // checking status
                                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                                            // One digit a purpose; a refused first purpose
                                            // ("0...") is reported as refused.
                                            String consent = prefs.getString("IABTCF_PurposeConsents","");
                                            Log.d(TAG, "Consent type is " + consent);
                                            returnConsent(!consent.startsWith("0"));
                                        }
                                    }
                            );
                        } else {
                            // checking status
                            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
                            // Same read as after dismissal: only a string beginning with 0 reports
                            // refusal.
                            String consent = prefs.getString("IABTCF_PurposeConsents","");
                            Log.d(TAG, "Consent type is " + consent);
                            returnConsent(!consent.startsWith("0"));
                        }

                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                        Log.d(TAG, "Consent form loading failed! Error: " + formError);
                        // A form that cannot load reports refusal.
                        returnConsent(false);
                    }
                }
        );
    }

    /**
     * True when consent is not marked NOT_REQUIRED and a form can be shown. Call it only before
     * onDestroy, because it reads mConsentInformation directly.
     */
    public boolean isSubject(){
        return mConsentInformation.getConsentStatus() != ConsentInformation.ConsentStatus.NOT_REQUIRED && mConsentInformation.isConsentFormAvailable();
    }

    /**
     * Nulling the consent information makes pending success callbacks return without reporting.
     */
    public void onDestroy(){
        mConsentInformation = null;
        mConsentForm = null;
    }

    /**
     * Implemented in native code; receives the single consent result.
     */
    public static native void returnConsent(boolean purposeConsent);

    private final static String TAG = "[DEBUG][Consent]";
}
