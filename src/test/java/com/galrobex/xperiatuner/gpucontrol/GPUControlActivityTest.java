package com.galrobex.xperiatuner.gpucontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galrobex.xperiatuner.Device;
import com.galrobex.xperiatuner.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Implementing GPUInterface brings its node paths (maxFreq, maxFreq_8064, availableFreqs_8064)
 * into scope unqualified.
 */
@RunWith(RobolectricTestRunner.class)
public class GPUControlActivityTest implements GPUInterface {

	@Before
	public void resetNodes() throws Exception {
		// Tests write to the nodes, so each one starts from a reset device rather than from what
		// the previous test left.
		Device.reset();
	}

	private static void moveSlider(GPUControlActivity activity, int progress) {
		SeekBar slider = (SeekBar) activity.findViewById(R.id.gpu_max_slider);
		slider.setProgress(progress);
		// A setProgress call from code never calls onStopTrackingTouch, so the listener is called
		// by hand as a finished drag would.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
	}

	@Test
	public void showsTheGpuAndTheSliderSetsItsMaximum() throws Exception {
		GPUControlActivity activity = Robolectric.setupActivity(GPUControlActivity.class);
		assertEquals("200 MHz", ((TextView) activity.findViewById(R.id.gpu_cur_freq)).getText().toString());
		assertEquals("msm-adreno-tz", ((TextView) activity.findViewById(R.id.gpu_governor)).getText().toString());
		assertEquals("450 MHz", ((TextView) activity.findViewById(R.id.gpu_max_speed_text)).getText().toString());
		// Slider positions run from low to high here: position 2 shows 450 MHz and position 1
		// shows 320 MHz.
		assertEquals(2, ((SeekBar) activity.findViewById(R.id.gpu_max_slider)).getProgress());

		moveSlider(activity, 1);
		assertEquals("320 MHz", ((TextView) activity.findViewById(R.id.gpu_max_speed_text)).getText().toString());
		// The saved setting is in Hz: 320 MHz is stored as "320000000".
		assertEquals("320000000", PreferenceManager.getDefaultSharedPreferences(activity).getString("GPU_MAX_FREQ", ""));
		Device.await(maxFreq, "320000000");
	}

	@Test
	public void usesThe8064NodesWhereTheyExist() throws Exception {
		Device.write(maxFreq_8064, "400000000");
		// The list is given high to low, yet slider position 0 writes 200000000, so positions
		// count from the lowest frequency.
		Device.write(availableFreqs_8064, "400000000 200000000");
		try {
			GPUControlActivity activity = Robolectric.setupActivity(GPUControlActivity.class);
			assertEquals("400 MHz", ((TextView) activity.findViewById(R.id.gpu_max_speed_text)).getText().toString());
			moveSlider(activity, 0);
			Device.await(maxFreq_8064, "200000000");
			// The default node keeps its reset value, which shows that only the 8064 node was
			// written.
			assertEquals("450000000", Device.read(maxFreq));
		} finally {
			// In finally so the 8064 nodes are removed even when an assertion fails.
			Device.delete("/sys/devices/platform");
		}
	}

	@Test
	public void withoutRootTheSliderIsDisabled() throws Exception {
		File su = new File("/system/xbin/su");
		File hidden = new File("/system/xbin/su.hidden");
		// Hiding su takes root away for this test only; finally puts it back so later tests keep
		// root.
		su.renameTo(hidden);
		try {
			GPUControlActivity activity = Robolectric.setupActivity(GPUControlActivity.class);
			assertFalse(activity.findViewById(R.id.gpu_max_slider).isEnabled());
		} finally {
			hidden.renameTo(su);
		}
	}
}
