package com.galrobex.xperiatuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.fima.cardsui.views.CardUI;
import com.galrobex.xperiatuner.cpucontrol.CPUControlActivity;
import com.galrobex.xperiatuner.deviceinfo.DeviceInfo;
import com.galrobex.xperiatuner.gpucontrol.GPUControlActivity;
import com.galrobex.xperiatuner.misc.MiscControl;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity start() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// Runs the work the activity posted while starting.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * Switches without smooth scrolling, then runs the posted layout.
	 */
	private void showPage(MainActivity activity, int page) {
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsThreePagesWithTitles() {
		MainActivity activity = start();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("内核控制", pager.getAdapter().getPageTitle(0));
		assertEquals("触摸屏", pager.getAdapter().getPageTitle(1));
		assertEquals("帮助", pager.getAdapter().getPageTitle(2));

		CardUI cards = (CardUI) activity.findViewById(R.id.cardsui);
		// Four cards; they are clicked in this order below.
		assertEquals(4, cards.getChildCount());
		showPage(activity, 1);
		assertTrue(activity.findViewById(R.id.double_tap_to_wake_toggle).isShown());
		showPage(activity, 2);
		assertTrue(activity.findViewById(R.id.about_me).isShown());
	}

	@Test
	public void eachCardOpensItsScreen() {
		MainActivity activity = start();
		CardUI cards = (CardUI) activity.findViewById(R.id.cardsui);
		Class<?>[] screens = { CPUControlActivity.class, GPUControlActivity.class, MiscControl.class, DeviceInfo.class };
		for (int i = 0; i < screens.length; i++) {
			// performClick returns true only when a click listener handled it.
			assertTrue(cards.getChildAt(i).performClick());
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());

			// Starts each screen from its intent, then destroys it before the next one.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(screen.get().getWindow().getDecorView().isShown());
			screen.pause().stop().destroy();
		}
	}

	@Test
	public void helpPageShowsItsAssets() throws Exception {
		MainActivity activity = start();
		showPage(activity, 2);
		int[] views = { R.id.cpu_gov_info, R.id.io_info, R.id.about_me };
		String[] assets = { "cpu_governor.txt", "IoScheduler.txt", "about_me.txt" };
		for (int i = 0; i < views.length; i++) {
			StringBuilder text = new StringBuilder();
			// Each asset line is followed by \r\n, including the last, as the screen shows it.
			BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(assets[i])));
			for (String line; (line = reader.readLine()) != null;) {
				text.append(line).append("\r\n");
			}
			// A non-empty asset keeps this from being a comparison of two empty texts.
			assertTrue(text.length() > 0);
			assertEquals(text.toString(), ((TextView) activity.findViewById(views[i])).getText().toString());
		}
	}
}
