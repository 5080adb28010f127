package com.cydenia.plugin;

import android.content.Intent;
import android.net.Uri;

import com.cydenia.DownloadManager;
import com.cydenia.util.PackageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class CydeNiaDownloader extends JsPlugin {

	@Override
	public void execute(final String action, final String params, final CydeNiaCallbackContext callback) {

		try {

			// Only url is required. package and appName default to empty strings and progressStep
			// to -1. RESULT_OK only means the request was handed to DownloadManager.
			if ("download".equals(action)) {

				final JSONObject data = new JSONObject(params);

				final String url = data.getString("url");
				final String pkg = data.optString("package");
				final String name = data.optString("appName");
				final int progressStep = data.optInt("progressStep", -1);

				DownloadManager.getInstance().download(url, pkg, name, progressStep);

				callback.sendStatus(RESULT_OK);

			} else if ("canInstall".equals(action)) {

				final JSONArray data = new JSONArray(params);

				final boolean result = PackageUtil.canInstall(appContext, data.getString(0));

				callback.sendResult(1, result);

			} else if ("install".equals(action)) {

				final JSONArray data = new JSONArray(params);

				final String path = data.getString(0);

				final Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appContext.startActivity(intent);

				callback.sendStatus(RESULT_OK);

			} else if ("isInstallByPath".equals(action)) {

				final JSONArray data = new JSONArray(params);

				callback.sendResult(1, PackageUtil.isInstalledByPath(appContext, data.getString(0)));

			} else if ("isInstallByPackage".equals(action)) {

				final JSONArray data = new JSONArray(params);

				final boolean result = PackageUtil.isInstalledByPackage(appContext, data.getString(0));

				callback.sendResult(1, result);

			} else if ("query".equals(action)) {

				final JSONArray data = new JSONArray(params);
				final String path = data.getString(0);
				callback.sendResult(1, DownloadManager.getInstance().query(path).toJson());

			} else if ("isRuning".equals(action)) {

				final JSONArray data = new JSONArray(params);

				callback.sendResult(1, PackageUtil.isRunning(appContext, data.getString(0)));

			} else if ("removeNotice".equals(action)) {

				final JSONArray data = new JSONArray(params);

				DownloadManager.getInstance().removeNotice(data.getString(0));

				callback.sendStatus(RESULT_OK);

			} else {
				// Unknown actions get RESULT_UNSUPPORTED and any exception gives RESULT_ERROR.
				callback.sendStatus(RESULT_UNSUPPORTED);
			}

		} catch (final Exception e) {
			callback.sendStatus(RESULT_ERROR);
		}
	}
}
