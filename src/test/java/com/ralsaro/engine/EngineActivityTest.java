/*
 * Checks EngineActivity's start-up, the renderer's surface callbacks, input, lifecycle, dialogs,
 * intents and device queries. Native calls are read back through GameHelper.count, or through
 * GameHelper.awaitNative for calls made on the GL thread. Some tests set static fields of
 * EngineActivity or GameRenderer to steer a path, such as ViewScale, CanPreserveContext,
 * firstCreated, firstChange and sExited. Because static state outlives one activity, some tests
 * set these fields just before use and others put them back afterwards. Dialogs, toasts and
 * started activities are read from Robolectric's shadows, after idle() lets the main looper run.
 */
package com.ralsaro.engine;

import static com.ralsaro.engine.GameHelper.awaitNative;
import static com.ralsaro.engine.GameHelper.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EngineActivityTest {
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startSetsUpTheGameViewAndStartsTheEngine() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();

		// After start-up the window is fullscreen and portrait, with the stored screen width below
		// the height.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertTrue(EngineActivity.ScreenWidth < EngineActivity.ScreenHeight);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The GL view is the first child of the content frame, and the engine is started exactly
		// once.
		assertSame(activity.getGLView(), content.getChildAt(0));
		assertEquals(1, count("nativeStart"));
		// Start-up writes a certificate bundle into the app's data directory.
		assertTrue(new File(activity.getApplicationInfo().dataDir, "cacert.pem").exists());
		// The first GAME CENTER log reports that none was chosen, because initGameCenter is not
		// called in this test.
		assertEquals("*** NO GAME CENTER HAS BEEN SELECTED! ***", ShadowLog.getLogsForTag("GAME CENTER").get(0).msg);
	}

	@Test
	public void rendererInitsOnceResizesOnceAndRendersFrames() throws Exception {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		GameRenderer renderer = GameHelper.renderer(activity);
		// Both static flags are set so that the next create and change calls take their first-time
		// paths.
		GameRenderer.firstCreated = true;
		GameHelper.setField(GameRenderer.class, "firstChange", true);

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceCreated(null, null);
		// Two creates give one nativeInit, whose arguments begin with the APK path and the files
		// directory, and one GL resource reload.
		assertEquals(1, count("nativeInit " + activity.getApplicationInfo().sourceDir + " " + activity.getFilesDir() + " "));
		assertEquals(1, count("nativeReloadGLResources"));

		// The longer side decides: 800x400 is supported, 320x470 is not.
		renderer.onSurfaceChanged(null, 800, 400);
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// firstChange is set again so that 320x470 also takes the first-change path, which resizes
		// the engine and checks the size.
		GameHelper.setField(GameRenderer.class, "firstChange", true);
		renderer.onSurfaceChanged(null, 320, 470);
		idle();
		assertEquals("Small Resolution", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(1, count("nativeResize 320 470"));

		// Later changes only reload GL resources, and only when the context is not preserved.
		renderer.onSurfaceChanged(null, 320, 470);
		assertEquals(1, count("nativeReloadGLResources"));
		EngineActivity.CanPreserveContext = false;
		renderer.onSurfaceChanged(null, 320, 470);
		EngineActivity.CanPreserveContext = true;
		assertEquals(2, count("nativeReloadGLResources"));
		// Only the two first-change calls resized the engine: one for 800x400 and one for 320x470.
		assertEquals(2, count("nativeResize"));

		EngineActivity.PlayerAuthorized();
		EngineActivity.videoAdShown();
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals(2, count("nativeRender"));
		assertEquals(1, count("nativePlayerAuthorized"));
		// Two frames are drawn, yet each queued notice reaches the engine once, not once per
		// frame.
		assertEquals(1, count("nativeAdVideoShown"));

		EngineActivity.videoAdCached();
		idle();
		// The cached notice is checked only after the main looper has run.
		assertEquals(1, count("nativeAdVideoCached"));
	}

	@Test
	public void touchesAndKeysReachTheEngineOnTheGlThread() throws Exception {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		// Touch coordinates are multiplied by this scale before they reach the engine. 100,200
		// becomes 50.0,100.0, and the 2 that follows the pointer id is ACTION_MOVE.
		EngineActivity.ViewScale = 0.5f;

		activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 200, 0));
		awaitNative("nativeTouch 0 2 50.0 100.0 0");
		// A move with two fingers down reports each finger once.
		MotionEvent.PointerProperties[] fingers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		fingers[0].id = 0; fingers[1].id = 1;
		at[0].x = 10; at[0].y = 20; at[1].x = 300; at[1].y = 500;
		activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
		awaitNative("nativeTouch 1 2 150.0 250.0 0");
		// Each finger is sent with its own id and scaled point: (10,20) gives 5.0,10.0 and
		// (300,500) gives 150.0,250.0.
		assertEquals(1, count("nativeTouch 0 2 5.0 10.0 0"));

		// Volume up is not consumed and sends nothing. Both back events are consumed and reach the
		// engine as nativeKey with 4, which is KEYCODE_BACK, making two calls in all.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		awaitNative("nativeKey true 4");
		assertEquals(1, count("nativeKey false 4"));
		assertEquals(2, count("nativeKey"));
	}

	@Test
	public void lifecycleReachesTheEngineAndYesOnTheExitDialogEndsTheProcess() {
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity activity = controller.get();

		EngineActivity.displayExitDialog();
		idle();
		AlertDialog keepPlaying = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button only closes the dialog, and the activity keeps running.
		keepPlaying.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(keepPlaying.isShowing());
		assertFalse(activity.isFinishing());

		EngineActivity.displayExitDialog();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());

		controller.pause().stop().destroy();
		// sExited is static, so it is cleared here before it can affect later tests.
		EngineActivity.sExited = false;
		assertEquals(1, count("nativeStop"));
		assertEquals(1, count("nativeDestroy"));
		// After the positive answer, the destroy stops and destroys the engine once each, and the
		// process is killed.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void messagesShowAToastAndAPopupWhoseHelpOpensTheSupportPage() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();

		EngineActivity.showErrorMessage("disk full");
		idle();
		// The error text reaches the toast with an "error: " prefix.
		assertEquals("error: disk full", ShadowToast.getTextOfLatestToast());

		EngineActivity.iapPopup();
		// The positive button of the purchase popup opens the help page with ACTION_VIEW.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent help = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("https://support.google.com/googleplay/answer/113412?hl=en", help.getDataString());
	}

	@Test
	public void linksGetASchemeAndSharingSendsText() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();

		EngineActivity.openURL("games.example/play");
		assertEquals("http://games.example/play", shadowOf(activity).getNextStartedActivity().getDataString());
		EngineActivity.openURL("https://games.example/play");
		assertEquals("https://games.example/play", shadowOf(activity).getNextStartedActivity().getDataString());

		EngineActivity.sendMail("Score", "I got 42");
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Score", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I got 42", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Mail is sent as ACTION_SEND with subject and text extras; a tweet is sent as plain text.
		EngineActivity.sendTweet("Nyan!");
		Intent tweet = shadowOf(activity).getNextStartedActivity();
		assertEquals("text/plain", tweet.getType());
		assertEquals("Nyan!", tweet.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void deviceFactsComeFromVersionNameNetworkAndLocale() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		// The major and minor versions come from the app's version name, and the country code from
		// the default locale.
		assertEquals(1, EngineActivity.getMajorVersion());
		assertEquals(13, EngineActivity.getMinorVersion());
		assertEquals("US", EngineActivity.GetCountryCode());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		// Only a mobile network counts: Wi-Fi and no active network both give false.
		assertTrue(EngineActivity.isOnMobileNet());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertFalse(EngineActivity.isOnMobileNet());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(EngineActivity.isOnMobileNet());
	}
}
