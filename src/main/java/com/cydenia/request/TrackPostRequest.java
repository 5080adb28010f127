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
 * POST whose body is saved to a file under Track/ before sending. The file is deleted only after a
 * 200 reply, so unsent bodies remain on disk.
 */
public final class TrackPostRequest extends HttpPostRequest {

	private File trackFile;
	private static Time trackTime = new Time();
	
	public TrackPostRequest(CydeNiaCallbackContext callback, String url, JSONObject headers, String body, int cacheMaxAge, boolean includeBody, int timeout, boolean hadRetries, JSONObject responseHeaders, int maxTimes, String charset) throws IOException {
		super(callback, url, headers, body, cacheMaxAge, includeBody, timeout, responseHeaders, charset);
		maxRetries = maxTimes;

		trackTime.setToNow();
		// The name is <seconds>_<uuid>.dat; the UUID keeps names unique within one second.
		String trackfileName = StoragePaths.baseDir + "Track/" + String.valueOf(trackTime.toMillis(true) / 1000) + "_" + UUID.randomUUID().toString() + ".dat";
		trackFile = new File(trackfileName);
		if (!trackFile.getParentFile().exists()) {
			trackFile.getParentFile().mkdirs();
		}
		
		// The write happens in the constructor, so an IOException means the request object is
		// never created.
		FileUtil.writeFile(trackFile, body, false);
	}
	
	public final void onResponse(HttpResponse httpResponse) {
		if (httpResponse != null) {
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			if (stateCode == HttpStatus.SC_OK) {
				FileUtil.delete(trackFile);
			}
		}
		super.onResponse(httpResponse);
	}
}
