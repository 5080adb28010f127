package com.cydenia.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.cydenia.VersionManager;
import com.cydenia.util.AdvItemDispatcher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CydeNiaJsManagerPlugin extends JsPlugin {

	@Override
	public void initialize(final Context context) {
		super.initialize(context);
	}

	@Override
	public void execute(final String action, final String params, final CydeNiaCallbackContext callback) {

		// Only JSONException is caught, so other exceptions from the managers leave this method.
		try {

			final JSONArray data = new JSONArray(params);

			if ("versionUpdate".equals(action)) {

				VersionManager.getInstance().update(data.getString(0), data.getString(1));

				callback.sendStatus(RESULT_OK);

			} else if ("loadResult".equals(action)) {

				// Forwards the boolean load result under the name "CydeNiaPluginManager".
				AdvItemDispatcher.getInstance().dispatch("CydeNiaPluginManager", data.getBoolean(0));

				callback.sendStatus(RESULT_OK);

			} else if ("inBlackList".equals(action)) {
				// The inverse of isAllowed, so true means the version is blacklisted.
				callback.sendResult(1, !VersionManager.getInstance().isAllowed(data.getString(0)));
			} else if ("getVersionList".equals(action)) {

				final JSONArray versionList = new JSONArray();

				final JSONArray list = VersionManager.getInstance().getVersionList();

				// Each entry is an array [version, state], turned into {"ver", "state"}. A null or
				// empty list replies with [].
				if (list != null && list.length() > 0) {

					for (int i = 0, count = list.length(); i < count; i++) {

						final JSONArray item = list.getJSONArray(i);

						final JSONObject verJson = new JSONObject();
						verJson.put("ver", item.getString(0));
						verJson.put("state", item.getInt(1));

						versionList.put(verJson);
					}
				}

				callback.sendResult(1, versionList);

			} else if ("getVersionInfo".equals(action)) {

				final String ver = data.getString(0);

				final String url = VersionManager.getInstance().getVersionUrl(ver);

				// A null or empty URL gives RESULT_FAILED.
				if (TextUtils.isEmpty(url)) {
					callback.sendStatus(RESULT_FAILED);
				} else {

					final int verState = VersionManager.getInstance().getVersionState(ver);

					final JSONObject verJson = new JSONObject();
					verJson.put("ver", ver);
					verJson.put("url", url);
					verJson.put("state", verState);

					callback.sendResult(1, verJson);

				}

			} else {
				callback.sendStatus(RESULT_UNSUPPORTED);
			}

		} catch (final JSONException e) {
			callback.sendStatus(RESULT_ERROR);
		}
	}
}
