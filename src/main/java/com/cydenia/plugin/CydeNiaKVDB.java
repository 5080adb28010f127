package com.cydenia.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通用插件：KV存储类
 */
public final class CydeNiaKVDB extends JsPlugin {

	private SharedPreferences preferences;

	@Override
	public void initialize(final Context context) {
		super.initialize(context);
		// Values are kept in the private preferences file "CydeNiaKVDB".
		preferences = context.getSharedPreferences("CydeNiaKVDB", Context.MODE_PRIVATE);
	}

	@Override
	public void onDestroy() {
		preferences = null;
		super.onDestroy();
	}

	@Override
	public void execute(final String action, final String params, final CydeNiaCallbackContext callback) {

		try {

			final JSONArray data = new JSONArray(params);

			if ("writeKeyValue".equals(action)) {

				final String key = data.getString(0);
				final String value = data.getString(1);

				// commit writes synchronously, and its return value decides between RESULT_OK and
				// RESULT_FAILED.
				final boolean result = preferences.edit().putString(key, value).commit();

				if (result) {
					callback.sendStatus(RESULT_OK);
				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("readValueByKey".equals(action)) {

				final String key = data.getString(0);

				// A missing key replies with null.
				final String value = preferences.getString(key, null);

				callback.sendResult(1, value);

			} else {
				callback.sendStatus(RESULT_UNSUPPORTED);
			}

		} catch (final JSONException e) {
			callback.sendStatus(RESULT_ERROR);
		}
	}
}
