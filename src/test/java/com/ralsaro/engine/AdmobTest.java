/*
 * Drives AdMob through EngineActivity's static calls and checks four things: what reaches the
 * engine as NATIVE lines, the load attempts AdmobHandler logs, the views added to the content
 * frame, and the preferences written for consent. The retry test uses idleFor() to move the main
 * looper's clock, because idle() runs only tasks that are already due. The pause tests show that
 * ad results are held while the activity is paused and handed over once on resume.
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
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 15: AdMob through EngineActivity's static calls (InitAdmob takes interstitial, rewarded, banner). */
@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
	/**
	 * Ad unit ids for the interstitial, rewarded and banner slots, in the order InitAdmob takes
	 * them.
	 */
	private static final String INTER = "ca-app-pub-3940256099942544/1033173712";
	private static final String REWARDED = "ca-app-pub-3940256099942544/5224354917";
	private static final String BANNER = "ca-app-pub-3940256099942544/6300978111";

	@Test
	public void interstitialAndRewardedReachTheEngine() {
		Robolectric.buildActivity(EngineActivity.class).setup();
		// With an empty banner id, only the two full-screen slots are used.
		EngineActivity.InitAdmob(INTER, REWARDED, "", true);
		idle();
		assertEquals(1, count("initializeDone"));
		assertTrue(EngineActivity.Admob_isInterstitialAvailable());
		EngineActivity.Admob_showInterstitial();
		idle();
		assertEquals(1, count("AdFinished false"));
		assertTrue(EngineActivity.Admob_isRewardedVideoAvailable());
		EngineActivity.Admob_showRewardedVideo();
		idle();
		assertEquals(1, count("AdFinished true"));
	}

	@Test
	public void cachingGivesUpAfterFiveTriesThreeSecondsApart() {
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity.InitAdmob("bad-unit", "", "", true);
		idle();
		// With a unit that never loads, the first try runs at once and the second comes at 3000
		// ms, not at 2900.
		assertEquals(1, loads());
		idleFor(Duration.ofMillis(2900));
		assertEquals(1, loads());
		idleFor(Duration.ofMillis(100));
		assertEquals(2, loads());
		EngineActivity.Admob_cacheInterstitial(); // a round is running: no second one
		idle();
		assertEquals(2, loads());
		idleFor(Duration.ofSeconds(30));
		// Five tries run, at 0, 3, 6, 9 and 12 seconds, and then the round stops, so 30 more
		// seconds add only three loads.
		assertEquals(5, loads());
		EngineActivity.Admob_cacheInterstitial();
		idleFor(Duration.ofSeconds(30));
		// A cache call made after the round has ended starts a new round of five: 5 + 5 = 10.
		assertEquals(10, loads());
		assertFalse(EngineActivity.Admob_isInterstitialAvailable());

		// A retry still pending when the activity is destroyed never runs.
		idle();
		assertEquals(11, loads());
		controller.pause().stop().destroy();
		idleFor(Duration.ofSeconds(30));
		// idle() runs one more queued load, bringing the count to 11. The destroy comes before its
		// three-second retry is due, and 30 seconds later the count is unchanged.
		assertEquals(11, loads());
	}

	@Test
	public void resultWhilePausedIsDeliveredOnceOnResume() {
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity.InitAdmob(INTER, REWARDED, "", true);
		idle();
		controller.pause();
		EngineActivity.Admob_showRewardedVideo();
		idle();
		assertEquals(0, count("AdFinished"));
		controller.resume();
		idle();
		assertEquals(1, count("AdFinished true"));
		controller.pause().resume();
		idle();
		// The held result is handed over only on the first resume; the second pause and resume
		// deliver nothing.
		assertEquals(1, count("AdFinished"));

		// An interstitial held while paused earns nothing, whatever the earlier rewarded ad did.
		controller.pause();
		EngineActivity.Admob_showInterstitial();
		idle();
		controller.resume();
		idle();
		assertEquals(1, count("AdFinished false"));
		// Two results in all: true from the rewarded ad and false from the interstitial.
		assertEquals(2, count("AdFinished"));
	}

	@Test
	public void failedRewardedShowLeavesNoAdToShow() throws Exception {
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity activity = controller.get();
		EngineActivity.InitAdmob(INTER, REWARDED, "", true);
		idle();
		assertTrue(EngineActivity.Admob_isRewardedVideoAvailable());
		// The cached ad has been used already, so the engine's show of it fails.
		Object handler = GameHelper.field(activity, "mAdmobHandler");
		((RewardedAd) GameHelper.field(handler, "mRewardedAd")).show(activity, null);
		// The cached rewarded ad was just shown by reflection with a null callback, outside the
		// engine's path, and idle() lets that show finish.
		idle();
		controller.pause(); // the failure then recaches nothing
		EngineActivity.Admob_showRewardedVideo();
		idle();
		assertFalse(EngineActivity.Admob_isRewardedVideoAvailable());
		EngineActivity.Admob_showRewardedVideo();
		idle();
		controller.resume();
		// Two show calls while paused, the first failing and the second finding no ad, still bring
		// only one false result after resume.
		assertEquals(1, count("AdFinished false"));
	}

	@Test
	public void bannerShowsOnceOverTheGameAndHides() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		EngineActivity.InitAdmob(INTER, REWARDED, "", true);
		idle();
		EngineActivity.Admob_showBanner(7);
		idle();
		// Without a banner id, showBanner adds no AdView.
		assertEquals(0, banners(activity).length);

		EngineActivity.InitAdmob(INTER, REWARDED, BANNER, true);
		idle();
		EngineActivity.Admob_showBanner(7);
		EngineActivity.Admob_showBanner(1);
		idle();
		AdView[] banners = banners(activity);
		// After a second init with a banner id, two showBanner calls with different arguments
		// still leave a single AdView, which holds one loaded ad.
		assertEquals(1, banners.length);
		assertEquals(View.VISIBLE, banners[0].getVisibility());
		assertEquals(1, banners[0].getChildCount()); // the loaded ad
		EngineActivity.Admob_hideBanner();
		idle();
		assertEquals(View.GONE, banners[0].getVisibility());
	}

	@Test
	public void onlyRefusedConsentRestrictsProcessing() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		EngineActivity.InitAdmob(INTER, REWARDED, "", true);
		idle();
		// Neither gad_rdp nor the privacy string is written while consent is given. Refusing
		// consent writes both, and giving it again removes both.
		assertFalse(prefs.contains("gad_rdp") || prefs.contains("IABUSPrivacy_String"));
		EngineActivity.Admob_UpdateConsentStatus(false);
		assertEquals(1, prefs.getInt("gad_rdp", 0));
		assertEquals("iab string", prefs.getString("IABUSPrivacy_String", null));
		EngineActivity.Admob_UpdateConsentStatus(true);
		assertFalse(prefs.contains("gad_rdp") || prefs.contains("IABUSPrivacy_String"));
	}

	/**
	 * Each "Load Interstitial" line under AdmobHandler.TAG counts as one load attempt.
	 */
	private static int loads() {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AdmobHandler.TAG))
			if (item.msg.equals("Load Interstitial"))
				n++;
		return n;
	}

	/**
	 * Only direct children of the content frame are checked, which is where the banner view is
	 * placed.
	 */
	private static AdView[] banners(EngineActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		List<AdView> found = new ArrayList<AdView>();
		for (int i = 0; i < content.getChildCount(); i++)
			if (content.getChildAt(i) instanceof AdView)
				found.add((AdView) content.getChildAt(i));
		return found.toArray(new AdView[0]);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the looper clock by d and runs each task that falls due within it, which the
	 * delayed retries need.
	 */
	private static void idleFor(Duration d) {
		shadowOf(Looper.getMainLooper()).idleFor(d);
	}
}
