package com.galrobex.xperiatuner.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MenuItem;


import com.galrobex.xperiatuner.Device;
import com.galrobex.xperiatuner.MainActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Node path to the value a boot should leave there; a LinkedHashMap keeps the checks in
	 * insertion order.
	 */
	private final Map<String, String> written = new LinkedHashMap<String, String>();

	@Before
	public void saveSettings() throws Exception {
		Device.reset();
		// commit returns once the settings are written, so they are in place before any boot runs.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("CPU_GOVERNOR", "performance").putString("CPU_MAX_FREQ", "1134000")
				.putString("GPU_MAX_FREQ", "320000000").putString("IO_SCHEDULER", "noop")
				.putBoolean("KSM_ENABLED", true).putBoolean("FORCE_FAST_CHARGE_ENABLED", true)
				.putBoolean("MSM_SLEEPER_ENABLED", true).putBoolean("SONY_RIC_ENABLED", false)
				.putBoolean("DOUBLE_TAP_TO_WAKE", true).putBoolean("SWEEP_TO_WAKE", true)
				.putBoolean("ANY_PEN", true).putBoolean("GLOVE_MODE", true).commit();
		// Four CPU cores each get the saved governor and maximum frequency.
		for (int i = 0; i < 4; i++) {
			written.put("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_governor", "performance");
			written.put("/sys/devices/system/cpu/cpu" + i + "/cpufreq/scaling_max_freq", "1134000");
		}
		written.put("/sys/devices/fdb00000.qcom,kgsl-3d0/kgsl/kgsl-3d0/max_gpuclk", "320000000");
		written.put("/sys/block/mmcblk0/queue/scheduler", "noop");
		written.put("/sys/kernel/mm/ksm/run", "1");
		written.put("/sys/kernel/fast_charge/force_fast_charge", "1");
		// MSM_SLEEPER_ENABLED is written to the screen_off_max node, as "1" for true.
		written.put("/sys/devices/system/cpu/cpu0/cpufreq/screen_off_max", "1");
		// A saved false must be written as "0", not skipped.
		written.put("/sys/kernel/security/sony_ric/enable", "0");
		written.put("/sys/devices/virtual/input/input1/wakeup_gesture", "1");
		written.put("/sys/android_touch/sweep2wake", "1");
		written.put("/sys/devices/virtual/input/input1/pen", "1");
		written.put("/sys/devices/virtual/input/input1/glove", "1");
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records a started service but does not run it, so the service the receiver
		// asked for is checked and then run by hand.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BootService.class.getName(), started.getComponent().getClassName());
		// Flags 0 and start id 1, as for a first start.
		Robolectric.buildService(BootService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void withSetOnBootTheBootWritesEverySavedValue() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SET_ON_BOOT", true).commit();
		boot();
		for (Map.Entry<String, String> node : written.entrySet()) {
			Device.await(node.getKey(), node.getValue());
		}
	}

	@Test
	public void aSavedSchedulerNoLongerOfferedIsSkippedAndTheRestWritten() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("SET_ON_BOOT", true).putString("IO_SCHEDULER", "bfq").commit();
		// "bfq" is not an offered scheduler, so the scheduler node must keep whatever value it
		// holds now.
		written.put("/sys/block/mmcblk0/queue/scheduler", Device.read("/sys/block/mmcblk0/queue/scheduler"));
		boot();
		for (Map.Entry<String, String> node : written.entrySet()) {
			Device.await(node.getKey(), node.getValue());
		}
	}

	@Test
	public void withoutSetOnBootNothingIsWritten() throws Exception {
		Map<String, String> before = new LinkedHashMap<String, String>();
		for (String node : written.keySet()) {
			before.put(node, Device.read(node));
		}
		boot();
		// An absent write cannot be awaited, so the test gives any background work a second before
		// checking that nothing changed.
		Thread.sleep(1000);
		assertNull(ShadowToast.getLatestToast());
		for (String node : written.keySet()) {
			// The node path is the failure message, so a mismatch names the node.
			assertEquals(node, before.get(node), Device.read(node));
		}
	}

	@Test
	public void theMenuItemSavesTheSettingItShows() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.getItem(0);
		// The first selection turns the setting on and the second turns it off; the default
		// !checked makes a missing key fail.
		for (boolean checked : new boolean[] { true, false }) {
			activity.onOptionsItemSelected(item);
			assertEquals(checked, item.isChecked());
			assertEquals(checked, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("SET_ON_BOOT", !checked));
		}
	}
}
