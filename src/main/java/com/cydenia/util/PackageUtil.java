package com.cydenia.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Asks the package manager about app archives and installed or running apps.
 */
public final class PackageUtil {

	/**
	 * Whether the file is an app archive that the package manager can read.
	 */
	public static boolean canInstall(Context context, String path) {
		// Flags 0 asks for no extra detail. A missing file, or one that is not an archive, gives
		// null.
		return context.getPackageManager().getPackageArchiveInfo(path, 0) != null;
	}

	public static boolean isInstalledByPath(Context context, String path) {
		PackageInfo archive = context.getPackageManager().getPackageArchiveInfo(path, 0);
		// Matches by package name only, so any installed version counts.
		return archive != null && isInstalledByPackage(context, archive.packageName);
	}

	public static boolean isInstalledByPackage(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isRunning(Context context, String pkg) {
		List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Only an exact name matches, so a process named "pkg:remote" does not count. The
				// list is null when nothing is running.
				if (process.processName.equals(pkg)) {
					return true;
				}
			}
		}
		return false;
	}
}
