/* Stand-in for the Unity Ads SDK's UnityAdsShowOptions: show options; the engine passes none. */
package com.unity3d.ads;

public final class UnityAdsShowOptions {
}
