package com.jallatix.android;

import android.content.Context;

/**
 * The app's context, for the SDK parts that no view hands one; the first ad view sets it.
 */
public final class JallaTixAppInfo {

	/**
	 * Null until an ad view is built. The ad view sets it only to an application context.
	 */
	public static Context sAppContext;
}
