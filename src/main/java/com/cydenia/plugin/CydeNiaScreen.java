/*
 * Answers display queries from the activity's resources and the system brightness setting, sending
 * each result as a string.
 */
package com.cydenia.plugin;

import android.content.res.Configuration;
import android.provider.Settings;
import android.util.DisplayMetrics;

import org.json.JSONArray;

public final class CydeNiaScreen extends CydeNiaPlugin {

	@Override
	public final void execute(String action, String data, CydeNiaCallbackContext context) {
		try {
		    // the arguments must be a JSON array
		    new JSONArray(data);
		    // The parsed array is discarded; a non-array value such as {} throws before the action
		    // is checked and gives STATUS_EXCEPTION.
		    if ("GetResolution".equals(action)) {
				DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
				// The reply is the width and height joined by a comma, e.g. 1080,1920.
				context.sendResult(1, metrics.widthPixels + "," + metrics.heightPixels);
			} else if ("GetDensity".equals(action)) {
				DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
				context.sendResult(1, String.valueOf(metrics.density));
			} else if ("GetBrightness".equals(action)) {
				// getInt without a default throws when the setting is absent, which ends in
				// STATUS_EXCEPTION.
				int brightness = Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
				context.sendResult(1, String.valueOf(brightness));
			} else if ("GetOrientation".equals(action)) {
				int orientation = activity.getResources().getConfiguration().orientation;
				// Every orientation other than landscape, including undefined, is reported as
				// portrait.
				context.sendResult(1, (orientation == Configuration.ORIENTATION_LANDSCAPE) ? "landscape" : "portrait");
			} else {
				context.sendResult(STATUS_INVALID_ACTION);
			}
		} catch (Exception e) {
			context.sendResult(STATUS_EXCEPTION);
		}
	}
	
}
