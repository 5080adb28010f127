package com.cydenia.cache;

import com.cydenia.NetworkManager;
import com.cydenia.StoragePaths;
import com.cydenia.request.TrackGetRequest;

import java.io.File;
import java.io.IOException;

/**
 * Sends again each tracking URL left under Track/ by a request that got no 200 reply.
 */
public class CacheResendTask implements Runnable {

	private final long retryDelayMillis;
	private final int maxRetries;

	public CacheResendTask(long retryDelayMillis, int maxRetries) {
		this.retryDelayMillis = retryDelayMillis;
		this.maxRetries = maxRetries;
	}

	@Override
	public void run() {
		File[] files = new File(StoragePaths.baseDir + "Track/").listFiles();
		if (files != null) {
			for (File file : files) {
				try {
					NetworkManager.getInstance().add(new TrackGetRequest(file, retryDelayMillis, maxRetries));
				} catch (IOException e) {
				}
			}
		}
	}
}
