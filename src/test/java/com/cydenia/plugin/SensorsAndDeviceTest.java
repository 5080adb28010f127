package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.cydenia.Script;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SensorsAndDeviceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Script script = new Script(app);
	private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);

	/**
	 * The sensor is added to the sensor manager so the plugins can find it.
	 */
	private Sensor addSensor(int type) {
		Sensor sensor = ShadowSensor.newInstance(type);
		shadowOf(sensors).addSensor(sensor);
		return sensor;
	}

	/**
	 * Sends one event, stamped now, to every listener registered for the sensor.
	 */
	private void sense(Sensor sensor, float... values) {
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setValues(values).setTimestamp(System.nanoTime()).build());
	}

	@Test
	public void compassAnswersAndKeepsTheCallbackUntilStoppedThenStartsAgain() throws Exception {
		Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
		Sensor magnetic = addSensor(Sensor.TYPE_MAGNETIC_FIELD);
		String start = script.call("CydeNiaCompass", "start", "{\"keepCallback\": true}");
		// The first answer comes before any sensor event.
		assertEquals("0.0", script.await(start, 1).get(0).message);

		sense(accelerometer, 0, 0, 9.81f);
		// Gravity on z means the phone lies flat face up, so this field gives a heading of 90.
		sense(magnetic, -20, 0, -40); // north on the phone's left: it points east
		assertEquals(90.0, Double.parseDouble((String) script.await(start, 2).get(1).message), 0.5);

		assertEquals(1, script.ask("CydeNiaCompass", "stop", "{}").status);
		int answers = script.answers(start).size();
		// After stop, no further answers arrive on the stopped call.
		sense(magnetic, 0, 20, -40);
		assertEquals(answers, script.answers(start).size());

		String again = script.call("CydeNiaCompass", "start", "{}");
		// A new start first answers the last heading from before the stop.
		assertEquals("90.0", script.await(again, 1).get(0).message);
		sense(magnetic, 0, 20, -40); // north straight ahead
		assertEquals(0.0, Double.parseDouble((String) script.await(again, 2).get(1).message), 0.5);
		script.ask("CydeNiaCompass", "stop", "{}");
	}

	@Test
	public void locationAnswersAndSendsChangesUntilStoppedThenStartsAgain() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		String start = script.call("CydeNiaLocation", "start", "{}");
		Script.Answer first = script.await(start, 1).get(0);
		// The first answer is an empty object that keeps its callback.
		assertEquals("{}", first.message.toString());
		assertTrue(first.keep);

		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(31.23);
		here.setLongitude(121.47);
		shadowOf(locations).simulateLocation(here);
		JSONObject moved = (JSONObject) script.await(start, 2).get(1).message;
		assertEquals(31.23, moved.getDouble("latitude"), 1e-9);
		assertEquals(121.47, moved.getDouble("longitude"), 1e-9);
		here.setLatitude(31.231); // about 100 m north, a second later
		// The fix's time moves on by 1 000 000 000 ns, so it is newer than the last.
		here.setElapsedRealtimeNanos(here.getElapsedRealtimeNanos() + 1000000000L);
		shadowOf(locations).simulateLocation(here);
		assertEquals(31.231, ((JSONObject) script.await(start, 3).get(2).message).getDouble("latitude"), 1e-9);

		assertEquals(1, script.ask("CydeNiaLocation", "stop", "[]").status);
		int answers = script.answers(start).size();
		shadowOf(locations).simulateLocation(here);
		assertEquals(answers, script.answers(start).size());

		String again = script.call("CydeNiaLocation", "start", "{}");
		// A new start first answers the last known location.
		assertEquals(31.231, ((JSONObject) script.await(again, 1).get(0).message).getDouble("latitude"), 1e-9);
		here.setLatitude(48.85);
		shadowOf(locations).simulateLocation(here);
		assertEquals(48.85, ((JSONObject) script.await(again, 2).get(1).message).getDouble("latitude"), 1e-9);
		script.ask("CydeNiaLocation", "stop", "[]");
	}

	@Test
	public void deviceAnswersFromThePhone() throws Exception {
		assertEquals("Android", script.ask("CydeNiaDevice", "GetPlatform", "[]").message);
		assertEquals(Build.VERSION.RELEASE, script.ask("CydeNiaDevice", "getSystemVersion", "[]").message);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5eed0123abcd4567");
		assertEquals("5eed0123abcd4567", script.ask("CydeNiaDevice", "getAndroidId", "[]").message);
		// The disk answer is two whole numbers joined by a slash.
		assertTrue(((JSONObject) script.ask("CydeNiaDevice", "disk", "[]").message).getString("disk").matches("\\d+/\\d+"));
		assertTrue(((JSONObject) script.ask("CydeNiaDevice", "wifi", "[]").message).has("ssids"));
		// An unknown action of the device plugin answers 3.
		assertEquals(3, script.ask("CydeNiaDevice", "noSuchAction", "[]").status);

		Sensor gyroscope = addSensor(Sensor.TYPE_GYROSCOPE);
		String rate = script.call("CydeNiaDevice", "getRotationRate", "[]");
		// Runs the posted work so the gyroscope listener is in place before events are sent.
		shadowOf(Looper.getMainLooper()).idle();
		sense(gyroscope, 0.5f, 0, 0);
		sense(gyroscope, 0, 0.25f, 0);
		Script.Answer second = script.await(rate, 2).get(1);
		assertTrue(second.keep);
		assertEquals(0.25, ((JSONObject) second.message).getDouble("y"), 1e-6);
	}
}
