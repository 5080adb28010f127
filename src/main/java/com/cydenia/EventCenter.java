package com.cydenia;

import org.json.JSONObject;

/**
 * Fires native events in the script of every ad web view, as CydeNia.fireEvent(name, data).
 */
public final class EventCenter {

	private static final EventCenter instance = new EventCenter();

	public static EventCenter getInstance() {
		return instance;
	}

	public void send(String name, JSONObject data) {
		String script = "javascript:CydeNia.fireEvent(" + JSONObject.quote(name) + ", " + data + ")";
		for (AdWebView view : WebViewRegistry.all()) {
			view.callScript(script);
		}
	}
}
