/* Stand-in for the Google Mobile Ads SDK's AdMobAdapter: only its class is used, as the key of the
 * AdMob network extras in an AdRequest. */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {}
}
