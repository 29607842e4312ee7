/* Stand-in for the Google Mobile Ads SDK's AdRequest: an immutable request that keeps the network
 * extras bundles added to its Builder, keyed by adapter class. */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class AdRequest {
    private final Map<Class<?>, Bundle> mExtras;

    private AdRequest(Builder builder) {
        mExtras = new HashMap<Class<?>, Bundle>(builder.mExtras);
    }

    /** The extras added for that adapter class, or null when none were added. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return mExtras.get(adapterClass);
    }

    public static final class Builder {
        private final Map<Class<?>, Bundle> mExtras = new HashMap<Class<?>, Bundle>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mExtras.put(adapterClass, new Bundle(extras));
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
