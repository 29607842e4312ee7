package com.ralsaro.engine;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the program as a device would and prints its log. Not a test: surefire runs it only when
 * asked (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		EngineActivity activity = controller.get();

		// The GL thread's part: surface created, changed to the screen size, a few frames.
		GameRenderer renderer = GameHelper.renderer(activity);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, EngineActivity.ScreenWidth, EngineActivity.ScreenHeight);
		for (int i = 0; i < 3; i++)
			renderer.onDrawFrame(null);

		// One tap on the GL view; the touches reach the engine on the GL thread.
		long now = SystemClock.uptimeMillis();
		activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		activity.getGLView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
		GameHelper.awaitNative("nativeTouch 0 1");
	}
}
