package com.galrobex.xperiatuner.cpucontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.echo.holographlibrary.Line;
import com.echo.holographlibrary.LinePoint;
import com.galrobex.xperiatuner.Device;
import com.galrobex.xperiatuner.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CPUControlActivityTest {
	/**
	 * Filled in with a cpu index and a node name.
	 */
	private static final String CPU = "/sys/devices/system/cpu/cpu%d/cpufreq/%s";

	private ActivityController<CPUControlActivity> controller;
	private CPUControlActivity activity;

	@Before
	public void start() throws Exception {
		// Puts the nodes back so writes from one test do not reach the next.
		Device.reset();
		controller = Robolectric.buildActivity(CPUControlActivity.class).setup();
		activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		// Destroying stops the screen's polling between tests.
		controller.pause().stop().destroy();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheNodesAndFollowsTheCurrentFrequency() throws Exception {
		SeekBar slider = (SeekBar) activity.findViewById(R.id.max_slider);
		assertEquals("1512 MHz", text(R.id.max_speed_text));
		assertEquals(4, slider.getMax());
		assertEquals(3, slider.getProgress()); // 384000 810000 1134000 [1512000] 1728000

		Device.waitFor(() -> text(R.id.cores_online).length() > 0);
		// With offline at its initial value, 2 cores are shown. "1-3" leaves only cpu0.
		assertEquals("活跃核心数：2", text(R.id.cores_online));
		Device.write("/sys/devices/system/cpu/offline", "1-3");
		Device.waitFor(() -> text(R.id.cores_online).equals("活跃核心数：1"));
		assertEquals("活跃核心数：1", text(R.id.cores_online));
		Device.write("/sys/devices/system/cpu/offline", ""); // all 4 online
		Device.waitFor(() -> text(R.id.cores_online).equals("活跃核心数：4"));
		assertEquals("活跃核心数：4", text(R.id.cores_online));

		Device.write(String.format(CPU, 0, "scaling_cur_freq"), "1134000");
		Device.waitFor(() -> text(R.id.currspeed).equals("1134 MHz"));
		assertEquals("1134 MHz", text(R.id.currspeed));
		// line is static, hence get(null). Its last point is the newest frequency in kHz.
		Field field = CPUControlActivity.class.getDeclaredField("line");
		field.setAccessible(true);
		List<LinePoint> points = ((Line) field.get(null)).getPoints();
		assertEquals(1134000f, points.get(points.size() - 1).getY(), 0);
	}

	@Test
	public void aDestroyedScreenNoLongerPollsTheCores() throws Exception {
		// The destroyed screen's count stays empty while the live one follows the node.
		CPUControlActivity closed = Robolectric.buildActivity(CPUControlActivity.class).setup().pause().stop().destroy().get();
		Device.write("/sys/devices/system/cpu/offline", "1-3");
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals("活跃核心数：1", text(R.id.cores_online));
		assertEquals("", ((TextView) closed.findViewById(R.id.cores_online)).getText().toString());
	}

	@Test
	public void sliderWritesEveryCpuAndSavesTheFrequency() throws Exception {
		SeekBar slider = (SeekBar) activity.findViewById(R.id.max_slider);
		SeekBar.OnSeekBarChangeListener listener = shadowOf(slider).getOnSeekBarChangeListener();
		// Calls the listener as a drag ending would, with fromUser true and then the release.
		slider.setProgress(4);
		listener.onProgressChanged(slider, 4, true);
		listener.onStopTrackingTouch(slider);

		assertEquals("1728 MHz", text(R.id.max_speed_text));
		assertEquals("1728000", PreferenceManager.getDefaultSharedPreferences(activity).getString("CPU_MAX_FREQ", ""));
		for (int i = 0; i < 4; i++) {
			// Writes through su land later, so each of the 4 cpus is awaited.
			Device.await(String.format(CPU, i, "scaling_max_freq"), "1728000");
		}
	}

	@Test
	public void governorWritesEveryCpuAndSavesIt() throws Exception {
		Spinner spinner = (Spinner) activity.findViewById(R.id.cpu_gov_spinner);
		assertEquals("ondemand", spinner.getSelectedItem());
		// Index 2 is performance. Selection is delivered through the looper.
		spinner.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("performance", PreferenceManager.getDefaultSharedPreferences(activity).getString("CPU_GOVERNOR", ""));
		for (int i = 0; i < 4; i++) {
			Device.await(String.format(CPU, i, "scaling_governor"), "performance");
		}
	}
}
