package com.cydenia.plugin;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Environment;
import android.os.StatFs;

import com.cydenia.DeviceInfo;
import com.cydenia.util.IdentifierUtil;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用插件：设备管理类
 */
public final class CydeNiaDevice extends JsPlugin {

	/**
	 * Stops the rotation rate and gravity listeners that the getRotationRate and getGravity
	 * actions start.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		RotationRateListener.stop();
		GravityListener.stop();
	}

	/**
	 * DeviceInfo must be initialized before any action calls DeviceInfo.getInstance().
	 */
	@Override
	public void initialize(final Context context) {
		super.initialize(context);
		DeviceInfo.init(context);
	}

	@Override
	public void execute(final String action, final String params, final CydeNiaCallbackContext callback) {

		// Most actions ignore params and reply with code 1. Unknown actions get RESULT_UNSUPPORTED
		// and any exception gives RESULT_ERROR.
		try {

			if ("getJailBreak".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().isJailBroken());
			} else if ("GetPlatform".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getPlatform());
			} else if ("getSIMId".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getSimId());
			} else if ("getAndroidId".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getAndroidId());
			} else if ("getMac".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getMac());
			} else if ("getIMEI".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getImei());
			} else if ("getDeviceType".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getDeviceType());
			} else if ("getSystemVersion".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getSystemVersion());
			} else if ("getDeviceName".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getDeviceName());
			} else if ("getNetworkOperator".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getNetworkOperator());
			} else if ("getDeviceInfo".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getDeviceInfo());
			} else if ("getSerialNumber".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getSerialNumber());
			} else if ("getPhoneNumber".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getPhoneNumber());
			} else if ("getNetworkType".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getNetworkType());
			} else if ("electricity".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getElectricity());
			} else if ("cpu".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getCpuInfo());
			} else if ("memory".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getMemoryInfo());
			} else if ("disk".equals(action)) {

				final JSONObject statJson = new JSONObject();

				// 手机存储器
				final File data = Environment.getDataDirectory();
				final StatFs sf = new StatFs(data.getPath());
				final long blockSize = sf.getBlockSize();
				final long blockCount = sf.getBlockCount();
				final long availableCount = sf.getAvailableBlocks();

				// Sizes are in KB and reported as "used/total". With 4096-byte blocks, 1000 blocks
				// and 250 available, total is 4000 and used is 3000, giving "3000/4000".
				final long total = blockCount * blockSize / 1024;
				final long using = total - availableCount * blockSize / 1024;

				statJson.put("disk", using + "/" + total);

				// SDCard
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					final File sdcard = Environment.getExternalStorageDirectory();
					final StatFs ssf = new StatFs(sdcard.getPath());
					final long sblockSize = ssf.getBlockSize();
					final long sblockCount = ssf.getBlockCount();
					final long savailableCount = ssf.getAvailableBlocks();

					final long stotal = sblockCount * sblockSize / 1024;
					final long sUsing = stotal - savailableCount * sblockSize / 1024;

					statJson.put("sdcard", sUsing + "/" + stotal);
				}

				callback.sendResult(1, statJson);

			} else if ("process".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getProcessInfo());
			} else if ("getODIN".equals(action)) {
				callback.sendResult(1, IdentifierUtil.getOdin(appContext));
			} else if ("getIP".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getIp());
			} else if ("getRotationRate".equals(action)) {
				// These two actions send no immediate reply; the listeners answer through the
				// callback.
				RotationRateListener.start(appContext, callback);
			} else if ("getGravity".equals(action)) {
				GravityListener.start(appContext, callback);
			} else if ("getDeviceId".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getDeviceId());
			} else if ("getDeviceScale".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getDeviceScale());
			} else if ("getScreenDisplay".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getScreenDisplay());
			} else if ("getAppsInfo".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getAppsInfo());
			} else if ("checkUrlSchemer".equals(action)) {

				// Params is an array of scheme strings. The reply holds one result per scheme in
				// the same order, and an empty input gives an empty array.
				final JSONArray schemes = new JSONArray(params);

				final int count = schemes.length();

				final JSONArray isExist = new JSONArray();

				final DeviceInfo deviceInfo = DeviceInfo.getInstance();

				for (int i = 0; i < count; i++) {
					isExist.put(deviceInfo.checkUrlScheme(schemes.getString(i)));
				}

				callback.sendResult(1, isExist);

			} else if ("getAppsNames".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getAppsNames());
			} else if ("isAppsExist".equals(action)) {

				// Unlike the other actions, params here is an object whose appIdfs field holds the
				// array.
				final JSONArray appIdfs = new JSONObject(params).getJSONArray("appIdfs");

				callback.sendResult(1, DeviceInfo.getInstance().isAppsExist(appIdfs));

			} else if ("getStatusBarHeight".equals(action)) {
				callback.sendResult(1, DeviceInfo.getInstance().getStatusBarHeight(appContext));
			} else if ("wifi".equals(action)) {

				final JSONArray data = new JSONArray();

				final String current = DeviceInfo.getInstance().getCurrentSsid();

				for (final ScanResult ssid : DeviceInfo.getInstance().getScanResults()) {
					data.put(ssid.SSID);
				}

				// Reply is {"current": ..., "ssids": [...]}, with one SSID per scan result and
				// duplicates kept.
				final JSONObject result = new JSONObject();
				result.put("current", current);
				result.put("ssids", data);

				callback.sendResult(1, result);

			} else {
				callback.sendStatus(RESULT_UNSUPPORTED);
			}

		} catch (final Exception e) {
			callback.sendStatus(RESULT_ERROR);
		}
	}
}
