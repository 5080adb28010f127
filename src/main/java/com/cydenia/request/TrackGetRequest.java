package com.cydenia.request;

import android.text.format.Time;

import com.cydenia.StoragePaths;
import com.cydenia.util.FileUtil;
import com.cydenia.plugin.CydeNiaCallbackContext;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * GET whose URL is saved to a file under Track/ and kept until a 200 reply.
 */
public final class TrackGetRequest extends HttpGetRequest {
	private File trackFile;
	private static Time trackTime = new Time();
	
	
	/**
	 * Resend constructor: the URL is read from an existing track file, no new file is made, and
	 * that file is deleted after a 200 reply. retryDelayMillis is set after the chained
	 * constructor because the base constructor resets it to -1.
	 */
	public TrackGetRequest(File trackFile, long retryDelayMillis, int maxRetries) throws IOException {
		this(null, FileUtil.readFile(trackFile), null, 200, false, 5, false, null, maxRetries, "UTF-8");
		this.trackFile = trackFile;
		this.retryDelayMillis = retryDelayMillis;
	}
	
	public TrackGetRequest(CydeNiaCallbackContext callback, String url, JSONObject headers, int cacheMaxAge, boolean includeBody, int timeout, JSONObject responseHeaders, int maxTimes, String charset) throws IOException {
		// The public constructor always writes a new track file.
		this(callback, url, headers, cacheMaxAge, includeBody, timeout, true, responseHeaders, maxTimes, charset);
	}
	
	private TrackGetRequest(CydeNiaCallbackContext callback, String url, JSONObject headers, int cacheMaxAge, boolean includeBody, int timeout, boolean makeTrackFile, JSONObject responseHeaders, int maxTimes, String charset) throws IOException {
		super(callback, url, headers, cacheMaxAge, includeBody, timeout, responseHeaders, charset);
		maxRetries = maxTimes;

		if (makeTrackFile) {
			trackTime.setToNow();
			// The name is <seconds>_<uuid>.dat; the UUID keeps names unique within one second.
			String trackfileName = StoragePaths.baseDir + "Track/" + String.valueOf(trackTime.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
			trackFile = new File(trackfileName);
			if (!trackFile.getParentFile().exists()) {
				trackFile.getParentFile().mkdirs();
			}
			FileUtil.writeFile(trackFile, url, false);
		}
	}
	
	public final void onResponse(HttpResponse httpResponse) {
		if (httpResponse != null) {
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			// A non-200 or null reply leaves the track file in place.
			if (stateCode == HttpStatus.SC_OK) {
				FileUtil.delete(trackFile);
			}
		}
		super.onResponse(httpResponse);
	}
}
