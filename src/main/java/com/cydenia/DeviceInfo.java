package com.cydenia;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.cydenia.util.PackageUtil;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the device plug-in tells an ad's script about the phone, read from the system services.
 */
public final class DeviceInfo {

	private static DeviceInfo instance;

	private final Context context;

	private DeviceInfo(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized void init(Context context) {
		instance = new DeviceInfo(context);
	}

	public static synchronized DeviceInfo getInstance() {
		return instance;
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private WifiManager wifi() {
		return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isJailBroken() {
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	public String getPlatform() {
		return "Android";
	}

	public String getSimId() {
		return telephony().getSimSerialNumber();
	}

	public String getAndroidId() {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getMac() {
		return wifi().getConnectionInfo().getMacAddress();
	}

	public String getImei() {
		return telephony().getImei();
	}

	@SuppressWarnings("deprecation")
	public String getDeviceId() {
		return telephony().getDeviceId();
	}

	public String getDeviceType() {
		return Build.MODEL;
	}

	public String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.DEVICE;
	}

	public String getNetworkOperator() {
		return telephony().getNetworkOperatorName();
	}

	@SuppressWarnings("deprecation")
	public String getSerialNumber() {
		return Build.SERIAL;
	}

	public String getPhoneNumber() {
		return telephony().getLine1Number();
	}

	public JSONObject getDeviceInfo() throws JSONException {
		return new JSONObject().put("brand", Build.BRAND).put("model", Build.MODEL)
				.put("version", Build.VERSION.RELEASE).put("sdk", Build.VERSION.SDK_INT);
	}

	/**
	 * The active network's type name, such as WIFI or MOBILE, or none.
	 */
	@SuppressWarnings("deprecation")
	public String getNetworkType() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info == null ? "none" : info.getTypeName();
	}

	/**
	 * The battery level in percent.
	 */
	public int getElectricity() {
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
				/ battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
	}

	public JSONObject getCpuInfo() throws JSONException {
		return new JSONObject().put("cores", Runtime.getRuntime().availableProcessors())
				.put("abi", Build.SUPPORTED_ABIS[0]);
	}

	/**
	 * Used and total memory in KB, as "used/total".
	 */
	public String getMemoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return (info.totalMem - info.availMem) / 1024 + "/" + info.totalMem / 1024;
	}

	public JSONArray getProcessInfo() {
		JSONArray processes = new JSONArray();
		List<ActivityManager.RunningAppProcessInfo> running = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (running != null) {
			for (ActivityManager.RunningAppProcessInfo process : running) {
				processes.put(process.processName);
			}
		}
		return processes;
	}

	/**
	 * The first IPv4 address that is not the loopback one, or null.
	 */
	public String getIp() throws SocketException {
		for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress address : Collections.list(face.getInetAddresses())) {
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					return address.getHostAddress();
				}
			}
		}
		return null;
	}

	public float getDeviceScale() {
		return context.getResources().getDisplayMetrics().density;
	}

	public String getScreenDisplay() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public JSONArray getAppsInfo() throws JSONException {
		JSONArray apps = new JSONArray();
		PackageManager pm = context.getPackageManager();
		for (PackageInfo info : pm.getInstalledPackages(0)) {
			apps.put(new JSONObject().put("package", info.packageName).put("version", info.versionName)
					.put("name", info.applicationInfo == null ? info.packageName : pm.getApplicationLabel(info.applicationInfo)));
		}
		return apps;
	}

	public JSONArray getAppsNames() {
		JSONArray names = new JSONArray();
		PackageManager pm = context.getPackageManager();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			names.put(pm.getApplicationLabel(info).toString());
		}
		return names;
	}

	/**
	 * Whether an installed app opens URLs of this scheme.
	 */
	public boolean checkUrlScheme(String scheme) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://"));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public JSONArray isAppsExist(JSONArray packages) throws JSONException {
		JSONArray exist = new JSONArray();
		for (int i = 0; i < packages.length(); i++) {
			exist.put(PackageUtil.isInstalledByPackage(context, packages.getString(i)));
		}
		return exist;
	}

	public int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}

	public String getCurrentSsid() {
		return wifi().getConnectionInfo().getSSID();
	}

	public List<ScanResult> getScanResults() {
		List<ScanResult> results = wifi().getScanResults();
		return results == null ? new ArrayList<ScanResult>() : results;
	}
}
