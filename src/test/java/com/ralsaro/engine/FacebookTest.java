/*
 * Checks the Facebook session kept by the FacebookHandler that EngineActivity creates, driven
 * through the static fb* calls. Whether a session exists depends on the access token stored in the
 * activity's private preferences before the activity starts. Results are read from NATIVE lines,
 * and from the IOException lines the handler logs under JAVA when a Graph request fails.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 18: Facebook through EngineActivity's fb* calls and the FacebookHandler it creates. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	@Test
	public void loginWithoutAccountFailsAndNothingIsPublished() {
		Robolectric.buildActivity(EngineActivity.class).setup();
		assertFalse(EngineActivity.fbIsLoggedIn());
		EngineActivity.fbLogin();
		EngineActivity.fbPublish("http://games.example", "name", "caption", "description");
		idle();
		// Without a stored token, the login attempt fails once, and publishing sends no Graph
		// request at all.
		assertEquals(1, GameHelper.count("FbDidNotLogin"));
		assertEquals(0, GameHelper.count("FbDidLogin"));
		assertFalse(EngineActivity.fbIsLoggedIn());
		assertEquals(0, graphFailures());
	}

	@Test
	public void storedTokenKeepsSessionUntilLogout() {
		// The activity's getPreferences(MODE_PRIVATE), which FacebookHandler reads when onCreate makes it.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.ralsaro.engine.EngineActivity", Context.MODE_PRIVATE)
				.edit().putString("access_token", "token").putLong("access_expires", 4102444800000L).commit();
		// The token and its expiry are written before setup, because the handler reads them when
		// the activity is created.
		ActivityController<EngineActivity> first = Robolectric.buildActivity(EngineActivity.class).setup();
		assertTrue(EngineActivity.fbIsLoggedIn());

		EngineActivity.fbLogin();
		EngineActivity.fbPublish("http://games.example", "name", "caption", "description");
		idle();
		assertEquals(0, GameHelper.count("FbDidNotLogin"));
		// The stored session makes fbLogin report no failure, and publishing sends one Graph
		// request, which fails here without showing a toast.
		assertEquals(1, graphFailures());
		assertEquals(0, ShadowToast.shownToastCount());

		EngineActivity.fbLogout();
		idle();
		assertEquals(1, GameHelper.count("FbDidLogout"));
		assertFalse(EngineActivity.fbIsLoggedIn());

		// The next start is logged out too.
		first.pause().stop().destroy();
		Robolectric.buildActivity(EngineActivity.class).setup();
		// Logout also clears the stored token, so a new activity starts logged out.
		assertFalse(EngineActivity.fbIsLoggedIn());
	}

	/** Graph request failures FacebookHandler logged. */
	private static int graphFailures() {
		// Each logged IOException message under JAVA counts as one failed Graph request.
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JAVA"))
			if (item.msg.startsWith("java.io.IOException"))
				n++;
		return n;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
