package com.ralsaro.engine;

import static org.junit.Assert.fail;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Reads what reached the native engine stand-in (its NATIVE log lines) and reaches private parts. */
final class GameHelper {
	private GameHelper() {}

	static List<String> nativeCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NATIVE"))
			calls.add(item.msg);
		return calls;
	}

	static int count(String call) {
		int n = 0;
		for (String c : nativeCalls())
			if (c.equals(call) || c.startsWith(call + " "))
				n++;
		return n;
	}

	/** Waits, bounded, for a call made on another thread (the GL thread, a download thread). */
	static void awaitNative(String call) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			if (count(call) > 0)
				return;
			Thread.sleep(50);
		}
		fail("no native call " + call + " in " + nativeCalls());
	}

	static GameRenderer renderer(EngineActivity activity) throws Exception {
		return (GameRenderer) field(activity, "mRenderer");
	}

	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void setField(Object owner, String name, Object value) throws Exception {
		Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner instanceof Class ? null : owner, value);
	}
}
