package com.cydenia.plugin;

import com.cydenia.AdWebView;

import org.json.JSONObject;

/**
 * Carries a plug-in's answer back to the script of the web view that called it, as
 * CydeNia.callback(id, status, message, keepCallback).
 */
public class CydeNiaCallbackContext {

	public enum Status {
		OK(1), FAILED(2), UNSUPPORTED(3), INVALID_ACTION(4), EXCEPTION(5), FILE_NOT_FOUND(6), ERROR(9);

		public final int code;

		Status(int code) {
			this.code = code;
		}
	}

	private final AdWebView view;
	private final String callbackId;

	public CydeNiaCallbackContext(AdWebView view, String callbackId) {
		this.view = view;
		this.callbackId = callbackId;
	}

	/**
	 * With keepCallback the script keeps the callback for later answers, as listeners need.
	 */
	public void sendResult(int status, Object message, boolean keepCallback) {
		String json = message instanceof String ? JSONObject.quote((String) message)
				: String.valueOf(JSONObject.wrap(message));
		view.callScript("javascript:CydeNia.callback(" + JSONObject.quote(callbackId) + ", " + status + ", "
				+ json + ", " + keepCallback + ")");
	}

	public void sendResult(int status, Object message) {
		sendResult(status, message, false);
	}

	public void sendResult(Status status) {
		sendResult(status.code, null);
	}

	public void sendStatus(Status status) {
		sendResult(status);
	}
}
