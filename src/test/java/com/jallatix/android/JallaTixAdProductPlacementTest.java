package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import com.cydenia.Script;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class JallaTixAdProductPlacementTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A new id per instance via nanoTime keeps scripts of different tests apart; the rects give
	 * 300x250 and 600x500, the sizes checked below.
	 */
	private final Script script = new Script(app, "ad-web-" + System.nanoTime(), new Rect(0, 0, 300, 250), new Rect(0, 0, 600, 500));
	private final List<String> heard = new ArrayList<String>();

	private JallaTixAdProductPlacement placement(FrameLayout parent) {
		JallaTixAdProductPlacement placement = new JallaTixAdProductPlacement(app);
		// The proxy records every listener callback by method name, in call order.
		placement.setJallaTixAdProductPlacementListener((JallaTixAdProductPlacementListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { JallaTixAdProductPlacementListener.class },
				(proxy, method, args) -> heard.add(method.getName())));
		parent.addView(placement);
		return placement;
	}

	private void trigger(JallaTixAdProductPlacement placement, int code) throws Exception {
		assertEquals(1, script.ask("JallaTixJSAdPlugin", "eventTrigger", "[\"" + placement.mSlotToken + "\", " + code + "]").status);
	}

	private JSONObject lastEvent(String name) throws Exception {
		// Events arrive as javascript:CydeNia.fireEvent("name", {...}); the JSON between the
		// prefix and the closing parenthesis is returned.
		String prefix = "javascript:CydeNia.fireEvent(\"" + name + "\", ";
		String last = null;
		for (String url : script.received) {
			last = url.startsWith(prefix) ? url : last;
		}
		// Throws a NullPointerException when no event of that name was received.
		return new JSONObject(last.substring(prefix.length(), last.length() - 1));
	}

	@Test
	public void aNewPlacementSendsItsSlotTokenAndTheDirection() throws Exception {
		JallaTixAdProductPlacement placement = placement(new FrameLayout(app));
		JSONObject info = lastEvent("advInfo");
		assertEquals(placement.mSlotToken, info.getString("slotToken"));
		assertEquals(JallaTixSensorModule.getInstance().getDirection(), info.getString("direction"));
	}

	@Test
	public void eventCodesReachTheListenerAndEndingOnesDestroyThePlacement() throws Exception {
		FrameLayout parent = new FrameLayout(app);
		JallaTixAdProductPlacement placement = placement(parent);
		// None of these codes ends the placement, so all four must reach the listener in order.
		for (int code : new int[] { 21, 31, 40, 41 }) {
			trigger(placement, code);
		}
		assertEquals(List.of("onJallaTixProductPlacementShow", "onJallaTixProductPlacementClick",
				"onJallaTixProductPlacementHideWindow", "onJallaTixProductPlacementPopupWindow"), heard);

		// Codes 10 and 20 end with an error and 30 with a close; the 21 sent afterwards must reach
		// no listener.
		String[] endings = { "onJallaTixProductPlacementError", "onJallaTixProductPlacementError", "onJallaTixProductPlacementClose" };
		int[] codes = { 10, 20, 30 };
		for (int i = 0; i < codes.length; i++) {
			heard.clear();
			placement = placement(parent);
			trigger(placement, codes[i]);
			trigger(placement, 21);
			assertEquals(List.of(endings[i]), heard);
			assertNull(placement.getParent());
		}
	}

	@Test
	public void bindAdViewHoldsTheWebViewAndMeasuresToItsContent() throws Exception {
		JallaTixAdProductPlacement placement = placement(new FrameLayout(app));
		// An unknown view id still answers status 1 but must bind nothing.
		assertEquals(1, script.ask("JallaTixJSAdPlugin", "bindAdView", "[\"" + placement.mSlotToken + "\", \"nobody\"]").status);
		assertEquals(0, placement.getChildCount());
		script.ask("JallaTixJSAdPlugin", "bindAdView", "[\"" + placement.mSlotToken + "\", \"" + script.id + "\"]");
		assertEquals(script.view, placement.getChildAt(0));
		// The bound web view takes the 300x250 size of the first rect.
		assertEquals(300, script.view.getLayoutParams().width);
		assertEquals(250, script.view.getLayoutParams().height);

		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		placement.measure(unspecified, unspecified);
		// Left free, the placement takes the 600x500 content size and reports it to the script.
		assertEquals("600x500", placement.getMeasuredWidth() + "x" + placement.getMeasuredHeight());
		assertEquals("{\"webViewId\":\"" + placement.mSlotToken + "\",\"width\":600,\"height\":500}", lastEvent("webViewResize").toString());
		// At an exact width of 300 the height keeps the aspect ratio: 500 * 300 / 600 = 250.
		placement.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY), unspecified);
		assertEquals("300x250", placement.getMeasuredWidth() + "x" + placement.getMeasuredHeight());
		assertEquals(250, lastEvent("webViewResize").getInt("height"));
	}

	@Test
	public void theSensorModuleFollowsTheCompass() throws Exception {
		// Robolectric drops sensor listeners after each test, so the readings go straight to the module's
		// listener, which registered once when the module was first made.
		Field field = JallaTixSensorModule.class.getDeclaredField("mSensorEventListener");
		field.setAccessible(true);
		SensorEventListener module = (SensorEventListener) field.get(JallaTixSensorModule.getInstance());
		// Gravity along z puts the device flat; a field toward -x must read 90 and toward +x 270.
		sense(module, Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
		sense(module, Sensor.TYPE_MAGNETIC_FIELD, -20, 0, -40);
		assertEquals("90", JallaTixSensorModule.getInstance().getDirection());
		sense(module, Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);
		assertEquals("270", JallaTixSensorModule.getInstance().getDirection());
	}

	private static void sense(SensorEventListener listener, int type, float... values) {
		// Events are built by hand and handed straight to the listener, as no sensor delivers them
		// here.
		listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type))
				.setValues(values).setTimestamp(System.nanoTime()).build());
	}
}
