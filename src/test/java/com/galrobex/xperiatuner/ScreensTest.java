package com.galrobex.xperiatuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrobex.xperiatuner.cpucontrol.CPUControlActivity;
import com.galrobex.xperiatuner.deviceinfo.DeviceInfo;
import com.galrobex.xperiatuner.misc.MiscControl;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void deviceInfoShowsKernelVersionAndCpuInfo() throws Exception {
		// The kernel view shows the first line of /proc/version.
		DeviceInfo activity = Robolectric.setupActivity(DeviceInfo.class);
		assertEquals(Files.readAllLines(Paths.get("/proc/version")).get(0),
				((TextView) activity.findViewById(R.id.kernel_info)).getText().toString());
		List<String> cpuinfo = Files.readAllLines(Paths.get("/proc/cpuinfo"));
		// Every cpuinfo line, including the last, ends in \r\n.
		assertEquals(String.join("\r\n", cpuinfo) + "\r\n",
				((TextView) activity.findViewById(R.id.cpu_info)).getText().toString());
	}

	@Test
	public void cpuAndMiscScreensHoldTheBannerAndHearItsError() {
		for (Class<? extends Activity> screen : List.of(CPUControlActivity.class, MiscControl.class)) {
			// Clears the log so the error is looked for from this screen only.
			ShadowLog.clear();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			ViewGroup container = (ViewGroup) controller.get().findViewById(R.id.ad_container);
			// The banner is the one child of ad_container. Its load fails here, and the screen
			// logs onJallaTixBannerError.
			assertEquals(1, container.getChildCount());
			assertTrue(ShadowLog.getLogsForTag("JallatixSample").stream()
					.anyMatch(log -> log.msg.equals("onJallaTixBannerError")));
			controller.pause().stop().destroy();
		}
	}
}
