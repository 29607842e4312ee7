/* Stand-in for the Google Mobile Ads SDK's InitializationStatus: the answer MobileAds.initialize
 * gives once the SDK is ready (its toString says since when). */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
