package com.cydenia;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The ad web views by their ids.
 */
public final class WebViewRegistry {

	private static final ConcurrentHashMap<String, AdWebView> views = new ConcurrentHashMap<String, AdWebView>();

	private WebViewRegistry() {
	}

	public static void put(String id, AdWebView view) {
		views.put(id, view);
	}

	public static boolean contains(String id) {
		return views.containsKey(id);
	}

	public static AdWebView get(String id) {
		return views.get(id);
	}

	static Collection<AdWebView> all() {
		return views.values();
	}
}
