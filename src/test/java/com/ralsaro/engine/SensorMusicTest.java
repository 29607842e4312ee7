/*
 * Checks two device links of EngineActivity under Robolectric shadows. Accelerometer events must
 * reach the engine only while the activity is resumed. Music must play looped at the set volume
 * and survive a stop/start of the activity. It reads the music player's internal MediaPlayer by
 * reflection, because stop frees it and start replaces it.
 */
package com.ralsaro.engine;

import static com.ralsaro.engine.GameHelper.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.media.MediaPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class SensorMusicTest {
	@Test
	public void accelerometerReadingsReachTheEngineOnlyWhileResumed() {
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class);
		SensorManager sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
		// Both sensors are added before setup, so the activity finds them when it registers. The
		// test expects it to take only the accelerometer.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
		shadowOf(sensors).addSensor(accelerometer);
		shadowOf(sensors).addSensor(gyroscope);
		controller.setup();

		// The game asks for the accelerometer alone.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		assertFalse(shadowOf(sensors).hasListener(shadowOf(sensors).getListeners().get(0), gyroscope));

		SensorEvent reading = SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {1.5f, -2f, 9.81f}).build();
		shadowOf(sensors).sendSensorEventToListeners(reading);
		// The engine receives the three values with two decimals each.
		assertEquals(1, count("nativeSensorChanged 1 1.50 -2.00 9.81"));

		controller.pause();
		shadowOf(sensors).sendSensorEventToListeners(reading);
		// The count stays at 1: the event sent after pause does not reach the engine.
		assertEquals(1, count("nativeSensorChanged"));
	}

	@Test
	public void musicPlaysLoopsAtItsVolumeAndPlaysOnAfterStop() throws Exception {
		// Every source is reported as 1000 ms long with no preparation delay, so the shadow player
		// can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<EngineActivity> controller = Robolectric.buildActivity(EngineActivity.class).setup();
		Object music = GameHelper.field(controller.get(), "mMusicPlayer");

		// The volume is set before loading, and the player built by loadMusic picks it up.
		EngineActivity.setVolume(0.5f);
		EngineActivity.loadMusic("music.wav");
		EngineActivity.startMusic();
		MediaPlayer player = (MediaPlayer) GameHelper.field(music, "mPlayer");
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		assertEquals(0.5f, shadowOf(player).getRightVolume(), 0f);

		EngineActivity.pauseMusic();
		assertFalse(player.isPlaying());
		EngineActivity.startMusic();

		// Stop frees the player; start builds a new one that plays on at the same volume.
		controller.pause().stop();
		assertNull(GameHelper.field(music, "mPlayer"));
		// Restart builds a new player that resumes because music was playing before the stop, and
		// it keeps the 0.5 volume.
		controller.start();
		MediaPlayer reloaded = (MediaPlayer) GameHelper.field(music, "mPlayer");
		assertNotSame(player, reloaded);
		assertTrue(reloaded.isPlaying());
		assertEquals(0.5f, shadowOf(reloaded).getLeftVolume(), 0f);

		EngineActivity.stopMusic();
		assertFalse(reloaded.isPlaying());
		// Stopping also rewinds to position 0.
		assertEquals(0, reloaded.getCurrentPosition());

		// A name that is not an asset leaves no player.
		EngineActivity.loadMusic("missing.ogg");
		// Loading an unknown asset leaves mPlayer null rather than keeping the old player.
		assertNull(GameHelper.field(music, "mPlayer"));
	}
}
