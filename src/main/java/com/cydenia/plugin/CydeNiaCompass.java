package com.cydenia.plugin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import com.cydenia.util.ListUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 通用插件：罗盘组件。注意： - keepCallback参数默认为true，此时方位角变化达到30度时通过回调函数持续返回结果。 -
 * 超过60000毫秒未调用start或get时停止监听。
 */
public final class CydeNiaCompass extends JsPlugin {

	/**
	 * These fields are static, so every instance of the plugin shares the listening flag, sensor
	 * readings, azimuth and keepCallback setting.
	 */
	private static boolean listening = false;

	private static boolean keepCallback = true;

	private static float azimuth;

	private static float[] accelerometerValues = new float[3];

	private static float[] magnetometerValues = new float[3];

	private static float[] orientationAngles = new float[3];

	private static float[] rotationMatrix = new float[9];

	private Handler handler = new Handler();

	/**
	 * Callbacks that receive push updates. addCallback drops a callback that is equal to one
	 * already in the list.
	 */
	private ArrayList<CydeNiaCallbackContext> callbacks = new ArrayList<CydeNiaCallbackContext>(4);

	private float lastAzimuth;

	private SensorManager sensorManager;

	@Override
	public void initialize(final Context context) {
		if (sensorManager == null) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		}
	}

	private void addCallback(final CydeNiaCallbackContext callback) {

		boolean has = false;

		for (final CydeNiaCallbackContext c : callbacks) {
			if (c.equals(callback)) {
				has = true;
				break;
			}
		}

		if (!has) {
			callbacks.add(callback);
		}
	}

	/**
	 * Registers both sensors only once. Every call restarts the 60000 ms idle timer, so repeated
	 * start calls keep listening alive.
	 */
	private void registerSensors() {

		if (!listening) {

			boolean result = true;

			final Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			result &= sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);

			final Sensor magneticField = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			result &= sensorManager.registerListener(sensorListener, magneticField, SensorManager.SENSOR_DELAY_FASTEST);

			// If either sensor fails to register, both are unregistered, and every waiting
			// callback gets RESULT_ERROR and is dropped.
			if (!result) {

				sensorManager.unregisterListener(sensorListener);

				for (final CydeNiaCallbackContext callback : callbacks) {
					callback.sendStatus(RESULT_ERROR);
				}

				ListUtil.clear(callbacks);

			} else {
				listening = true;
				handler.removeCallbacks(timeoutTask);
				handler.postDelayed(timeoutTask, 60000);
			}
		}

		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, 60000);
	}

	/**
	 * Each callback gets RESULT_OK before it is removed. The idle timer is cancelled and
	 * sensorManager becomes null until initialize runs again.
	 */
	@Override
	public void onDestroy() {

		listening = false;

		for (final CydeNiaCallbackContext callback : callbacks) {
			callback.sendStatus(RESULT_OK);
		}

		final int size = callbacks.size();

		for (int i = 0; i < size; i++) {
			callbacks.remove(0);
		}

		handler.removeCallbacks(timeoutTask);

		if (sensorManager != null) {

			sensorManager.unregisterListener(sensorListener);

			ListUtil.clear(callbacks);

			sensorManager = null;
		}
	}

	@Override
	public void execute(final String action, final String params, final CydeNiaCallbackContext callback) {

		try {

			if ("start".equals(action)) {

				// keepCallback is static, so the latest start call decides push updates for all
				// registered callbacks.
				keepCallback = new JSONObject(params).optBoolean("keepCallback", true);

				addCallback(callback);

				registerSensors();

				// Replies at once with the stored azimuth, which is 0 until a rotation matrix has
				// been computed.
				callback.sendResult(1, String.valueOf(azimuth));

			} else if ("get".equals(action)) {

				callback.sendResult(1, String.valueOf(azimuth));

				// The next push fires only after a further 30 degree change from the value just
				// returned.
				lastAzimuth = azimuth;

				if (listening) {
					handler.removeCallbacks(timeoutTask);
					handler.postDelayed(timeoutTask, 60000);
				}

			} else if ("stop".equals(action)) {
				callback.sendStatus(RESULT_OK);
				// This callback is answered first. onDestroy then sends RESULT_OK to every
				// registered callback too.
				onDestroy();
			}

		} catch (final Exception e) {
			callback.sendStatus(RESULT_ERROR);
		}
	}

	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(final SensorEvent event) {

			switch (event.sensor.getType()) {

				case Sensor.TYPE_ACCELEROMETER:
					accelerometerValues = event.values.clone();
					break;
				case Sensor.TYPE_MAGNETIC_FIELD:
					magnetometerValues = event.values.clone();
					break;
				default:
					break;
			}

			// No valid matrix means azimuth keeps its previous value.
			if (SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magnetometerValues)) {

				SensorManager.getOrientation(rotationMatrix, orientationAngles);

				azimuth = (float) Math.toDegrees(orientationAngles[0]);

				// toDegrees gives -180 to 180, and this shifts it into 0 to 360; for example -90
				// becomes 270.
				if (azimuth < 0) {
					azimuth += 360;
				}

				// This is a raw difference, so a move from 350 to 10 counts as 340 degrees.
				if (azimuth - lastAzimuth >= 30 || azimuth - lastAzimuth <= -30) {

					if (keepCallback) {

						for (final CydeNiaCallbackContext callback : callbacks) {
							callback.sendResult(1, String.valueOf(azimuth));
						}

						lastAzimuth = azimuth;
					}
				}
			}
		}

		@Override
		public void onAccuracyChanged(final Sensor sensor, final int accuracy) {}
	};

	/**
	 * Runs 60000 ms after the last start or listening get, then stops the sensors.
	 */
	private Runnable timeoutTask = new Runnable() {

		@Override
		public void run() {
			onDestroy();
		}
	};
}
