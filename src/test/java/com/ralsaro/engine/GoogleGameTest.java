/*
 * Tests Play Games sign-in, screens and reports through EngineActivity and its GoogleGame handler.
 * start() writes a signed-in account into preferences, builds the activity and calls
 * initGameCenter. Each test therefore begins either signed in or, with no account, facing the
 * sign-in screen. Scores and achievements are checked from PlayGames log lines, and the engine's
 * callbacks from NATIVE lines.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 12: Google Play Games through EngineActivity.initGameCenter and GoogleGame. */
@RunWith(RobolectricTestRunner.class)
public class GoogleGameTest {
	/**
	 * Intent actions of the leaderboard and achievement screens.
	 */
	private static final String LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
	private static final String ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";

	@Test
	public void cachedAccountSignsInAndLoadsFriends() {
		EngineActivity activity = start("gg-cached");
		// The login callback carries the account id and the display name, and a cached account
		// starts no sign-in screen.
		assertEquals(1, GameHelper.count("loginDoneCallback gg-cached Tester"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		GoogleGame game = activity.getGameCenterHandler();
		assertTrue(game.IsLoggedIn());

		game.requestGCFriends();
		idle();
		assertEquals(1, GameHelper.count("requestGCFriendsDoneCallback"));
		// The friend request completes with no friends to add.
		assertEquals(0, GameHelper.count("addFriendCallback"));
	}

	@Test
	public void failedSignInShowsDialogWhoseOkRetriesTwice() {
		EngineActivity activity = start(null);
		// Three sign-in screens open in all: one from start-up and one from each of the first two
		// Ok clicks. The third Ok starts none.
		for (int i = 0; i < 3; i++) {
			ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.intent.getAction());
			assertEquals(9001, signIn.requestCode);
			// A cancelled result brings up the error dialog.
			activity.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("The sign in was cancelled by the user.", shadowOf(dialog).getMessage().toString());
			// Back does not close it: only Ok, which re-enables sign-in.
			dialog.onBackPressed();
			assertTrue(dialog.isShowing());
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			idle();
		}
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertFalse(activity.getGameCenterHandler().IsLoggedIn());
		assertEquals(0, GameHelper.count("loginDoneCallback"));

		// The game's own login call still signs in once an account exists.
		storeAccount("gg-later");
		// An account exists now, so the engine's own login call signs in.
		EngineActivity.gameCenterLogin();
		idle();
		assertEquals(1, GameHelper.count("loginDoneCallback gg-later Tester"));
		assertTrue(activity.getGameCenterHandler().IsLoggedIn());
	}

	@Test
	public void overlayMenuAndAchievementsOpenScreens() {
		EngineActivity activity = start("gg-overlay");
		String[] screens = { LEADERBOARDS, ACHIEVEMENTS, null };
		for (int item = 0; item < screens.length; item++) {
			EngineActivity.showLeaderboard("FlappyNyan_Scores");
			idle();
			ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(Arrays.asList("Leaderboards", "Achievements", "Back"), Arrays.asList(menu.getItems()));
			// Item 0 opens leaderboards, item 1 opens achievements, and item 2, Back, starts
			// nothing.
			menu.clickOnItem(item);
			idle();
			ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(screens[item], started == null ? null : started.intent.getAction());
		}

		// The achievements call opens that screen directly, without the menu.
		EngineActivity.showAchievements();
		idle();
		assertEquals(ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void reportsMapGameIdsAndDropUnknownOnes() {
		EngineActivity activity = start("gg-report");
		EngineActivity.reportScore(777, "FlappyNyan_T9ScoresTurbo");
		EngineActivity.reportScore(888, "NoSuchBoard");
		EngineActivity.reportAchievement("achi_10_t9", 42.7);
		EngineActivity.reportAchievement("achi_5_t9", 100);
		EngineActivity.reportAchievement("achi_none", 100);
		// Game ids are mapped to Play Games ids, and unknown ids send nothing. 42.7 is cut to 42
		// steps, and the value 100 also unlocks the achievement while 42 does not.
		assertEquals(Arrays.asList(
				"submitScore id=LEADERBOARD_ID_4 score=777 player=gg-report",
				"setSteps id=ACHIEVEMENT_ID_13 value=42 (kept 42)",
				"setSteps id=ACHIEVEMENT_ID_12 value=100 (kept 100)",
				"unlock id=ACHIEVEMENT_ID_12 value=true (was unlocked: false)"), playGames());

		GoogleGame game = activity.getGameCenterHandler();
		game.updateGCByLeaderboard("FlappyNyan_T9ScoresTurbo", false);
		game.updateGCByLeaderboard("NoSuchBoard", false);
		idle();
		// The player's own row and the top scores both hold it.
		assertEquals(2, GameHelper.count("updateGCSScoresCallback FlappyNyan_T9ScoresTurbo gg-report Tester 777"));
		assertEquals(1, GameHelper.count("updateGCScoresDoneCallback FlappyNyan_T9ScoresTurbo false"));
		// An unknown leaderboard gets no done callback.
		assertEquals(0, GameHelper.count("updateGCScoresDoneCallback NoSuchBoard"));
	}

	/**
	 * With a null id no account is stored, so sign-in falls back to the sign-in screen.
	 */
	private static EngineActivity start(String playerId) {
		if (playerId != null)
			storeAccount(playerId);
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		EngineActivity.initGameCenter();
		idle();
		return activity;
	}

	/** An account as Google Sign-In keeps it (see the GoogleSignIn stand-in). */
	private static void storeAccount(String id) {
		// Writes the id, display name and granted scopes as one signed-in account.
		RuntimeEnvironment.getApplication().getSharedPreferences("gms_signin_account", Context.MODE_PRIVATE).edit()
				.putString("id", id).putString("display_name", "Tester")
				.putString("granted_scopes", "https://www.googleapis.com/auth/games_lite email").commit();
	}

	/** What reached Play Games: submitted scores, achievement steps and unlocks. */
	private static List<String> playGames() {
		// Keeps only submitted scores, step updates and unlocks, and drops other PlayGames lines.
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PlayGames"))
			if (item.msg.matches("(submitScore|setSteps|unlock) .*"))
				lines.add(item.msg);
		return lines;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
