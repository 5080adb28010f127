package com.cydenia.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cydenia.AdWebView;
import com.cydenia.VersionManager;
import com.cydenia.util.AdvItemDispatcher;

import java.util.HashMap;

/**
 * Runs the bridge's calls on the main thread, each in the plug-in of com.cydenia.plugin that the
 * script names, initialized again before each call so that it takes back what a stop released, and
 * learns from CydeNiaJsManagerPlugin's loadResult whether the script is ready.
 */
public final class PluginHelper {

	private static Handler handler;
	private static volatile boolean ready = false;
	private static final HashMap<String, JsPlugin> plugins = new HashMap<String, JsPlugin>();

	private PluginHelper() {
	}

	public static synchronized void init() {
		if (handler != null) {
			return;
		}
		handler = new Handler(Looper.getMainLooper());
		AdvItemDispatcher.getInstance().register("CydeNiaPluginManager", new AdvItemDispatcher.Observer() {
			@Override
			public void update(String key, Object args) {
				boolean loaded = (Boolean) args;
				if (loaded) {
					ready = true;
				}
				VersionManager.getInstance().setLoadResult(loaded);
			}
		});
	}

	public static boolean isReady() {
		return ready;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static void exec(final AdWebView view, final String plugin, final String action, final String args,
			final String callbackId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				CydeNiaCallbackContext callback = new CydeNiaCallbackContext(view, callbackId);
				JsPlugin target = getPlugin(plugin, view.getContext().getApplicationContext());
				if (target == null) {
					callback.sendStatus(CydeNiaCallbackContext.Status.UNSUPPORTED);
				} else {
					target.execute(action, args, callback);
				}
			}
		});
	}

	// Only the main thread calls this, so the map needs no lock.
	private static JsPlugin getPlugin(String name, Context appContext) {
		JsPlugin plugin = plugins.get(name);
		if (plugin == null) {
			try {
				plugin = Class.forName(PluginHelper.class.getPackage().getName() + "." + name)
						.asSubclass(JsPlugin.class).newInstance();
			} catch (Exception e) {
				return null;
			}
			plugins.put(name, plugin);
		}
		plugin.initialize(appContext);
		return plugin;
	}
}
