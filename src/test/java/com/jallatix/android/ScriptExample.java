package com.jallatix.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.cydenia.AdWebView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example. It plays the part of the ad service's script, which is not rebuilt here
 * (and Robolectric runs no JavaScript): it calls the bridge of an AdWebView as the script would,
 * and prints each script call that the web view received back; then it drives a product placement
 * as the script would. Run it with -Dtest=ScriptExample; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptExample {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		// Prints each call the web view receives back from the bridge, then loads it as usual.
		AdWebView view = new AdWebView(context, "example-view", new Rect(0, 0, 320, 50), new Rect(0, 0, 320, 50)) {
			@Override
			public void loadUrl(String url) {
				System.out.println("web view received: " + url);
				super.loadUrl(url);
			}
		};
		// What the script holds as window.CydeNiaBridge
		AdWebView bridge = (AdWebView) shadowOf(view).getJavascriptInterface("CydeNiaBridge");

		// Each call gives plugin, action, JSON arguments and the callback id its answer returns
		// under.
		bridge.exec("CydeNiaTool", "MD5Encrypt", "[\"hello\"]", "md5");
		bridge.exec("CydeNiaKVDB", "writeKeyValue", "[\"lastAd\", \"banner-1\"]", "write");
		bridge.exec("CydeNiaKVDB", "readValueByKey", "[\"lastAd\"]", "read");
		bridge.exec("CydeNiaScreen", "GetResolution", "[]", "screen");
		bridge.exec("CydeNiaDevice", "GetPlatform", "[]", "platform");
		// An unknown plugin shows what the script gets back for a call nobody handles.
		bridge.exec("CydeNiaNoSuchPlugin", "run", "[]", "unknown");
		// Runs the replies posted to the main looper, so their loadUrl lines print here.
		shadowOf(Looper.getMainLooper()).idle();

		// A product placement tells the scripts about itself, the script shows it and binds its web view
		JallaTixAdProductPlacement placement = new JallaTixAdProductPlacement(context);
		placement.setJallaTixAdProductPlacementListener((JallaTixAdProductPlacementListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { JallaTixAdProductPlacementListener.class },
				(proxy, method, args) -> {
					System.out.println("placement listener heard: " + method.getName());
					// The listener methods are void, so the proxy returns null.
					return null;
				}));
		// Code 21 is the show event, which keeps the placement alive.
		bridge.exec("JallaTixJSAdPlugin", "eventTrigger", "[\"" + placement.mSlotToken + "\", 21]", "show");
		// The view is found by the id "example-view" given to its constructor.
		bridge.exec("JallaTixJSAdPlugin", "bindAdView", "[\"" + placement.mSlotToken + "\", \"example-view\"]", "bind");
		shadowOf(Looper.getMainLooper()).idle();
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measured freely, the placement takes the content rect's size, here 320x50.
		placement.measure(unspecified, unspecified);
		System.out.println("placement holds the web view: " + (view.getParent() == placement) + ", measures "
				+ placement.getMeasuredWidth() + "x" + placement.getMeasuredHeight());
	}
}
