package com.cydenia.request;

import com.cydenia.plugin.CydeNiaCallbackContext;

import org.json.JSONObject;

/**
 * The ad plug-in's POST for an ad slot's content.
 */
public class AdRequest extends HttpPostRequest {

	protected final String slotId;

	public AdRequest(CydeNiaCallbackContext callback, String slotId, String url, JSONObject headers, String body,
			int cacheMaxAge, boolean includeBody, int timeout, JSONObject responseHeaders, String charset) {
		super(callback, url, headers, body, cacheMaxAge, includeBody, timeout, responseHeaders, charset);
		this.slotId = slotId;
	}
}
