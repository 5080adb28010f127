package com.cydenia.plugin;

import android.content.Context;

/**
 * A plug-in that an ad's script calls by its class's simple name; PluginHelper creates each once,
 * and calls initialize before handing it each call.
 */
public abstract class JsPlugin {

	public static final CydeNiaCallbackContext.Status RESULT_OK = CydeNiaCallbackContext.Status.OK;
	public static final CydeNiaCallbackContext.Status RESULT_FAILED = CydeNiaCallbackContext.Status.FAILED;
	public static final CydeNiaCallbackContext.Status RESULT_ERROR = CydeNiaCallbackContext.Status.ERROR;
	public static final CydeNiaCallbackContext.Status RESULT_UNSUPPORTED = CydeNiaCallbackContext.Status.UNSUPPORTED;
	public static final CydeNiaCallbackContext.Status RESULT_INVALID_ACTION = CydeNiaCallbackContext.Status.INVALID_ACTION;
	public static final CydeNiaCallbackContext.Status SUCCESS = CydeNiaCallbackContext.Status.OK;
	public static final CydeNiaCallbackContext.Status ERROR = CydeNiaCallbackContext.Status.ERROR;

	protected Context appContext;

	public void initialize(Context context) {
		appContext = context;
	}

	public void onDestroy() {
	}

	public abstract void execute(String action, String params, CydeNiaCallbackContext callback);
}
