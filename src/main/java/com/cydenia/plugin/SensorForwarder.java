package com.cydenia.plugin;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONObject;

/**
 * Sends each reading of one sensor to a kept script callback as {x, y, z}, until stopped.
 */
final class SensorForwarder implements SensorEventListener {

	private final int sensorType;
	private SensorManager sensorManager;
	private CydeNiaCallbackContext callback;

	SensorForwarder(int sensorType) {
		this.sensorType = sensorType;
	}

	synchronized void start(Context context, CydeNiaCallbackContext callback) {
		stop();
		this.callback = callback;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (!sensorManager.registerListener(this, sensorManager.getDefaultSensor(sensorType), SensorManager.SENSOR_DELAY_UI)) {
			callback.sendStatus(JsPlugin.RESULT_UNSUPPORTED);
			stop();
		}
	}

	synchronized void stop() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
			sensorManager = null;
		}
		callback = null;
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		if (callback != null) {
			try {
				callback.sendResult(1, new JSONObject().put("x", event.values[0]).put("y", event.values[1])
						.put("z", event.values[2]), true);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
