package com.ralsaro.engine;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Listens to the chosen motion sensors while the activity is resumed and hands every reading to the
 * native engine. The flags choose the gyroscope and the accelerometer.
 */
public class SensorHandler implements SensorEventListener {
	private SensorManager mSensorManager;
	private Sensor mGyroscope;
	private Sensor mAccelerometer;

	public SensorHandler(SensorManager sensorManager, boolean useGyroscope, boolean useAccelerometer) {
		mSensorManager = sensorManager;
		// A sensor the device lacks stays null and is never registered.
		if (useGyroscope)
			mGyroscope = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if (useAccelerometer)
			mAccelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void resume() {
		if (mGyroscope != null)
			mSensorManager.registerListener(this, mGyroscope, SensorManager.SENSOR_DELAY_GAME);
		if (mAccelerometer != null)
			mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void pause() {
		mSensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		nativeSensorChanged(event.sensor.getType(), event.values[0], event.values[1], event.values[2]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static native void nativeSensorChanged(int sensorType, float x, float y, float z);
}
