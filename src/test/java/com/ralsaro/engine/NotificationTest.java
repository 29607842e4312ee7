/*
 * Drives the notification calls of EngineActivity through Robolectric's AlarmManager and
 * NotificationManager shadows. The first test fires a scheduled alarm by hand and checks the
 * posted notification. The second checks that scheduled ids are kept in shared preferences, one
 * per text, and that clearing removes both the ids and the alarms.
 */
package com.ralsaro.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralsaro.tappynyan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	@Test
	public void scheduledNotificationIsPostedWhenItsAlarmFires() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		long before = System.currentTimeMillis();
		// 60 seconds ahead, so the alarm must trigger no earlier than before + 60000 ms.
		EngineActivity.scheduleNotification(60, "Come back!", true, "notification");

		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= before + 60000);
		// Delivering the alarm's saved intent to NotificationReceiver stands in for the alarm
		// firing.
		Intent fired = shadowOf(alarm.operation).getSavedIntent();
		new NotificationReceiver().onReceive(activity, fired);

		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(manager).getNotification(123);
		assertEquals("NYAN!!!", shadowOf(n).getContentTitle());
		assertEquals("Come back!", shadowOf(n).getContentText());
		assertEquals(R.drawable.ic_launcher, n.getSmallIcon().getResId());
		assertEquals("android.resource://com.ralsaro.tappynyan/" + R.raw.notification, n.sound.toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(EngineActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void idsStayOnePerTextAndClearingCancelsTheAlarms() {
		EngineActivity activity = Robolectric.buildActivity(EngineActivity.class).setup().get();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		SharedPreferences ids = activity.getSharedPreferences("shared_notification_preferences", Context.MODE_PRIVATE);

		EngineActivity.scheduleNotification(60, "a", false, "");
		int id = ids.getInt("a", -1);
		EngineActivity.scheduleNotification(120, "a", false, "");
		EngineActivity.scheduleNotification(60, "b", false, "");
		assertEquals(id, ids.getInt("a", -1));
		assertEquals(2, ids.getAll().size());
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

		// Clearing one text removes its id and its alarm and leaves "b" alone.
		EngineActivity.clearNotification("a");
		assertEquals(1, ids.getAll().size());
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		EngineActivity.clearAllNotification();
		assertEquals(0, ids.getAll().size());
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}
}
