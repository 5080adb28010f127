package com.galrobex.xperiatuner.touchscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Switch;

import com.galrobex.xperiatuner.Device;
import com.galrobex.xperiatuner.MainActivity;
import com.galrobex.xperiatuner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Implementing TouchScreenInterface brings the node paths into scope unqualified.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchScreenTest implements TouchScreenInterface {

	@Before
	public void resetNodes() throws Exception {
		Device.reset();
	}

	/**
	 * Relies on the switch starting unchecked: if it were already on, setChecked(true) would call
	 * no listener and nothing would be written.
	 */
	private static void toggle(MainActivity activity, int id, String node, String key) throws Exception {
		Switch toggle = (Switch) activity.findViewById(id);
		toggle.setChecked(true);
		Device.await(node, "1");
		assertEquals(true, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false));
		toggle.setChecked(false);
		Device.await(node, "0");
		assertEquals(false, PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, true));
	}

	private static MainActivity touchScreenPage() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Runs the work MainActivity posted to the main thread before its switches are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	@Test
	public void theFourTogglesWriteTheirNodes() throws Exception {
		MainActivity activity = touchScreenPage();
		toggle(activity, R.id.double_tap_to_wake_toggle, DOUBLE_TAP_TO_WAKE, "DOUBLE_TAP_TO_WAKE");
		toggle(activity, R.id.sweep_to_wake_toggle, SWEEP_TO_WAKE, "SWEEP_TO_WAKE");
		toggle(activity, R.id.any_pen, ANY_PEN, "ANY_PEN");
		toggle(activity, R.id.glove_mode_toggle, GLOVE_MODE, "GLOVE_MODE");
	}

	@Test
	public void doubleTapFallsBackToTheOldNode() throws Exception {
		// With the current double-tap node gone, the switch must write to the old node under the
		// same setting key.
		Device.delete(DOUBLE_TAP_TO_WAKE);
		toggle(touchScreenPage(), R.id.double_tap_to_wake_toggle, DOUBLE_TAP_TO_WAKE_OLD, "DOUBLE_TAP_TO_WAKE");
	}
}
