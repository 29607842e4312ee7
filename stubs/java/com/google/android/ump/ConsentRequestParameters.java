/* Stand-in for the User Messaging Platform SDK's ConsentRequestParameters: the parameters of a
 * consent info update (here only the under-age-of-consent tag). */
package com.google.android.ump;

public final class ConsentRequestParameters {
    private final boolean mTagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    @Override
    public String toString() {
        return "tagForUnderAgeOfConsent=" + mTagForUnderAgeOfConsent;
    }

    public static final class Builder {
        private boolean mTagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            mTagForUnderAgeOfConsent = tag;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(mTagForUnderAgeOfConsent);
        }
    }
}
