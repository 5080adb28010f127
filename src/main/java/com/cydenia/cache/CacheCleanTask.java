package com.cydenia.cache;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.JsPlugin;

import java.io.File;

/**
 * Deletes the files under a folder that were not modified within the given number of seconds,
 * then answers OK.
 */
public class CacheCleanTask implements Runnable {

	private final CydeNiaCallbackContext callback;
	private final File path;
	private final long maxAgeMillis;

	public CacheCleanTask(CydeNiaCallbackContext callback, String path, long maxAgeSeconds) {
		this.callback = callback;
		this.path = new File(path);
		maxAgeMillis = maxAgeSeconds * 1000;
	}

	@Override
	public void run() {
		clean(path, System.currentTimeMillis() - maxAgeMillis);
		callback.sendStatus(JsPlugin.RESULT_OK);
	}

	private static void clean(File dir, long oldest) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					clean(file, oldest);
				} else if (file.lastModified() < oldest) {
					file.delete();
				}
			}
		}
	}
}
