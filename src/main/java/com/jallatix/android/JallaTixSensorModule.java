package com.jallatix.android;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Eager singleton holding a compass heading from the accelerometer and magnetic sensors. If
 * sAppContext is not set at class load, the exception is swallowed, no sensor is registered, and
 * the direction stays 0.
 */
class JallaTixSensorModule {

	private static JallaTixSensorModule ourInstance = new JallaTixSensorModule();
	
	private float[] mAccelerometerValues = new float[3];
	private float[] mMagneticFieldValues = new float[3];

	private float[] mValues = new float[3];
	private float[] mRotate = new float[9];

	private int mDirection;


	private SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				mAccelerometerValues = event.values.clone();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				mMagneticFieldValues = event.values.clone();
				break;
			}

			// getRotationMatrix returns false while the readings are unusable, and then mDirection
			// keeps its last value.
			if (SensorManager.getRotationMatrix(mRotate, null, mAccelerometerValues,
					mMagneticFieldValues)) {
				SensorManager.getOrientation(mRotate, mValues);
				// The azimuth arrives in radians, from -π to π. Negative degrees are shifted into
				// 0..359; for example -90 becomes 270.
				mDirection = (int) Math.toDegrees(mValues[0]);
				if (mDirection < 0) {
					mDirection += 360;
				}
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	public static JallaTixSensorModule getInstance() {
		return ourInstance;
	}

	private JallaTixSensorModule() {
		try {
			SensorManager sensorManager = (SensorManager) JallaTixAppInfo.sAppContext.getSystemService(Context.SENSOR_SERVICE);
			// The non-short-circuit & makes both registerListener calls run. If either fails, the
			// listener is removed from both sensors.
			if (!(sensorManager.registerListener(
					mSensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI) & sensorManager
					.registerListener(
							mSensorEventListener,
							sensorManager
									.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
							SensorManager.SENSOR_DELAY_UI))) {
				sensorManager.unregisterListener(mSensorEventListener);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			SensorManager sensorManager = (SensorManager) JallaTixAppInfo.sAppContext.getSystemService(Context.SENSOR_SERVICE);
			sensorManager.unregisterListener(mSensorEventListener);
		} catch (Exception e) {
		}
		super.finalize();
	}

	public String getDirection() {
		return String.valueOf(mDirection);
	}
}
