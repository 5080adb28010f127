package com.galrobex.xperiatuner.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.galrobex.xperiatuner.Device;
import com.galrobex.xperiatuner.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Implementing MiscControlInterface brings the node paths into scope unqualified.
 */
@RunWith(RobolectricTestRunner.class)
public class MiscControlTest implements MiscControlInterface {

	@Before
	public void resetNodes() throws Exception {
		// Tests write to the nodes, so each one starts from a reset device.
		Device.reset();
	}

	@Test
	public void ioSchedulerShowsTheCurrentOneAndWritesTheChosenOne() throws Exception {
		MiscControl activity = Robolectric.setupActivity(MiscControl.class);
		// Runs the work posted to the main thread, so the spinner holds the current scheduler
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Spinner spinner = (Spinner) activity.findViewById(R.id.io_scheduler_spinner);
		assertEquals("cfq", spinner.getSelectedItem());

		// A Spinner reports a new selection through the main looper, so the looper must idle
		// before the chosen scheduler is written.
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		Device.await(IO_SCHEDULER, "deadline");
		assertEquals("deadline", PreferenceManager.getDefaultSharedPreferences(activity).getString("IO_SCHEDULER", ""));
	}

	@Test
	public void eachToggleWritesOneThenZeroAndSavesIt() throws Exception {
		MiscControl activity = Robolectric.setupActivity(MiscControl.class);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		int[] toggles = { R.id.ksm_toggle, R.id.fast_charge_toggle, R.id.msm_sleeper_toggle, R.id.sony_ric_toggle };
		String[] nodes = { KSM_TOGGLE, FORCE_FAST_CHARGE, MSM_SLEEPER, SONY_RIC };
		String[] keys = { "KSM_ENABLED", "FORCE_FAST_CHARGE_ENABLED", "MSM_SLEEPER_ENABLED", "SONY_RIC_ENABLED" };
		for (int i = 0; i < toggles.length; i++) {
			Switch toggle = (Switch) activity.findViewById(toggles[i]);
			// CompoundButton calls its listener only on a real change, so the switch is turned off
			// first to make the next call count whatever state it started in.
			toggle.setChecked(false);
			toggle.setChecked(true);
			Device.await(nodes[i], "1");
			assertEquals(true, prefs.getBoolean(keys[i], false));
			toggle.setChecked(false);
			Device.await(nodes[i], "0");
			assertEquals(false, prefs.getBoolean(keys[i], true));
		}
	}

	@Test
	public void aMissingNodeDisablesItsSwitchWithRedText() throws Exception {
		// With the fast-charge node gone, its switch must be disabled and its description replaced
		// by the unsupported text in red.
		Device.delete(FORCE_FAST_CHARGE);
		MiscControl activity = Robolectric.setupActivity(MiscControl.class);
		assertFalse(activity.findViewById(R.id.fast_charge_toggle).isEnabled());
		TextView desc = (TextView) activity.findViewById(R.id.fast_charge_desc);
		assertEquals(activity.getString(R.string.fastcharge_unsupported), desc.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.play_red), desc.getCurrentTextColor());
	}
}
