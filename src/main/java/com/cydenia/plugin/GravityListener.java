package com.cydenia.plugin;

import android.content.Context;
import android.hardware.Sensor;

/**
 * Sends the gravity sensor's values to a script callback until stopped.
 */
public final class GravityListener {

	private static final SensorForwarder forwarder = new SensorForwarder(Sensor.TYPE_GRAVITY);

	public static void start(Context context, CydeNiaCallbackContext callback) {
		forwarder.start(context, callback);
	}

	public static void stop() {
		forwarder.stop();
	}
}
