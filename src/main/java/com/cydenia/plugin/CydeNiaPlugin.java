package com.cydenia.plugin;

import android.content.Context;

/**
 * A plug-in that keeps its context as activity and can be reset.
 */
public abstract class CydeNiaPlugin extends JsPlugin {

	public static final CydeNiaCallbackContext.Status STATUS_OK = CydeNiaCallbackContext.Status.OK;
	public static final CydeNiaCallbackContext.Status STATUS_ERROR = CydeNiaCallbackContext.Status.ERROR;
	public static final CydeNiaCallbackContext.Status STATUS_EXCEPTION = CydeNiaCallbackContext.Status.EXCEPTION;
	public static final CydeNiaCallbackContext.Status STATUS_INVALID_ACTION = CydeNiaCallbackContext.Status.INVALID_ACTION;
	public static final CydeNiaCallbackContext.Status STATUS_FILE_NOT_FOUND = CydeNiaCallbackContext.Status.FILE_NOT_FOUND;

	protected Context activity;

	@Override
	public void initialize(Context context) {
		super.initialize(context);
		activity = context;
	}

	public void reset() {
	}
}
