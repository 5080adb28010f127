package com.cydenia.plugin;

import android.content.Context;
import android.hardware.Sensor;

/**
 * Sends the gyroscope's rotation rates to a script callback until stopped.
 */
public final class RotationRateListener {

	private static final SensorForwarder forwarder = new SensorForwarder(Sensor.TYPE_GYROSCOPE);

	public static void start(Context context, CydeNiaCallbackContext callback) {
		forwarder.start(context, callback);
	}

	public static void stop() {
		forwarder.stop();
	}
}
