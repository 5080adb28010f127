package com.cydenia;

import android.os.Environment;

/**
 * Where the SDK keeps its files on external storage.
 */
public final class StoragePaths {

	public static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/CydeNia/";
}
