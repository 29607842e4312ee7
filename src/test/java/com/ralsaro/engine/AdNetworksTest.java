/*
 * Exercises ad consent, Unity Ads and Vungle only through EngineActivity's static entry points,
 * and judges each outcome by the NATIVE log lines that GameHelper.count reads. Each test first
 * builds and sets up an activity, then calls idle() after each static call so that queued
 * main-looper work has run before the asserts. Where a step must stop half way, runOneTask() runs
 * only the next queued task. Consent choices end up in SharedPreferences files that the tests open
 * by name.
 */
package com.ralsaro.engine;

import static com.ralsaro.engine.GameHelper.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Jobs 14, 16, 17: ad consent (UMP), Unity Ads and Vungle through EngineActivity's static calls. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {
	@Test
	public void adsConsentIsReturnedToTheEngine() {
		// Consent is asked for once at start-up: the first answer is true, and the user is not
		// counted as subject to consent.
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		EngineActivity.InitAdsConsent();
		idle();
		assertEquals(1, count("returnConsent true"));
		assertFalse(EngineActivity.AdsConsent_isSubject());

		// Once the stored purpose consents are overwritten, reloading the form reports false, so
		// the engine sees exactly one answer of each kind.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
				.putString("IABTCF_PurposeConsents", "0000000000").commit();
		EngineActivity.AdsConsent_loadForm(true);
		idle();
		assertEquals(1, count("returnConsent false"));
	}

	@Test
	public void consentAnswersAfterDestroyAreDropped() {
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity.InitAdsConsent();
		idle();
		EngineActivity.AdsConsent_loadForm(true);
		// Only the next queued task runs, so the form is still loading when the activity is
		// destroyed.
		shadowOf(Looper.getMainLooper()).runOneTask(); // the form is loading
		controller.pause().stop().destroy();
		idle();

		controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity.InitAdsConsent();
		shadowOf(Looper.getMainLooper()).runOneTask(); // the consent info is updating
		controller.pause().stop().destroy();
		idle();
		// The one answer counted comes from the first InitAdsConsent, which finished before either
		// destroy. The form load and the second consent update, each cut off by a destroy, add
		// nothing.
		assertEquals(1, count("returnConsent"));
	}

	@Test
	public void unityAdsReachTheEngine() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		// game id, interstitial, rewarded, banner placements
		EngineActivity.InitUnityAds("1234567", "Interstitial_Android", "Rewarded_Android", "Banner_Android", true);
		idle();
		assertEquals(1, count("initializeDone"));
		// The user's consent is committed before the first ad is requested.
		assertTrue(firstLog("MetaData committed") < firstLog("Load Interstitial"));
		assertTrue(EngineActivity.UnityAds_isInterstitialAvailable());
		EngineActivity.UnityAds_showInterstitial();
		idle();
		// The interstitial finishes with false and the rewarded video with true.
		assertEquals(1, count("AdFinished false"));
		assertTrue(EngineActivity.UnityAds_isRewardedVideoAvailable());
		EngineActivity.UnityAds_showRewardedVideo();
		idle();
		assertEquals(1, count("AdFinished true"));

		SharedPreferences meta = activity.getSharedPreferences("unityads_metadata", Context.MODE_PRIVATE);
		// Each default is the opposite of the expected value, so a missing key fails the assert
		// instead of passing by default.
		assertTrue(meta.getBoolean("gdpr.consent", false));
		EngineActivity.UnityAds_UpdateConsentStatus(false);
		assertFalse(meta.getBoolean("gdpr.consent", true));
		assertFalse(meta.getBoolean("privacy.consent", true));
		assertTrue(meta.getBoolean("user.nonbehavioral", false));
	}

	@Test
	public void vungleAdsReachTheEngine() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		EngineActivity.InitVungle("vungle-app", "INTER-1234", "REWARDED-5678", true);
		idle();
		assertEquals(1, count("initializeDone"));
		assertTrue(EngineActivity.Vungle_isInterstitialAvailable());
		EngineActivity.Vungle_showInterstitial();
		// Right after the show, before the rest of the queue runs, the ad counts as used; after
		// idle() it is available again.
		shadowOf(Looper.getMainLooper()).runOneTask(); // played: used up until loaded again
		assertFalse(EngineActivity.Vungle_isInterstitialAvailable());
		idle();
		assertEquals(1, count("AdFinished false"));
		assertTrue(EngineActivity.Vungle_isInterstitialAvailable());
		assertTrue(EngineActivity.Vungle_isRewardedVideoAvailable());
		EngineActivity.Vungle_showRewardedVideo();
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse(EngineActivity.Vungle_isRewardedVideoAvailable());
		idle();
		assertEquals(1, count("AdFinished true"));

		SharedPreferences consent = activity.getSharedPreferences("vungle_consent", Context.MODE_PRIVATE);
		// The consent flag passed to InitVungle is stored here as OPTED_IN. Refusing consent sets
		// both consent_status and ccpa_status to OPTED_OUT.
		assertEquals("OPTED_IN", consent.getString("consent_status", null));
		EngineActivity.Vungle_UpdateConsentStatus(false);
		assertEquals("OPTED_OUT", consent.getString("consent_status", null));
		assertEquals("OPTED_OUT", consent.getString("ccpa_status", null));
	}

	/**
	 * Scans every log tag, not only NATIVE, and returns the index of the first message with the
	 * prefix. A missing line gives Integer.MAX_VALUE, so the ordering check in the Unity test
	 * fails unless both lines were logged and in that order.
	 */
	private static int firstLog(String start) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (int i = 0; i < logs.size(); i++)
			if (logs.get(i).msg.startsWith(start))
				return i;
		return Integer.MAX_VALUE;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
