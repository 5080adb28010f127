package com.cydenia.request;

import com.cydenia.plugin.CydeNiaCallbackContext;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.json.JSONObject;

/**
 * POSTs a file's bytes, and deletes the file after a 200 reply when asked to.
 */
public class UploadRequest extends HttpPostRequest {

	private final File file;
	private final boolean deletion;

	public UploadRequest(CydeNiaCallbackContext callback, String url, JSONObject headers, int cacheMaxAge,
			boolean includeBody, int timeout, JSONObject responseHeaders, File file, boolean deletion, String charset) {
		super(callback, url, headers, null, cacheMaxAge, includeBody, timeout, responseHeaders, charset);
		this.file = file;
		this.deletion = deletion;
	}

	@Override
	public HttpRequestBase createRequest() {
		HttpRequestBase request = super.createRequest();
		((HttpPost) request).setEntity(new FileEntity(file, "application/octet-stream"));
		return request;
	}

	@Override
	public void onResponse(HttpResponse httpResponse) {
		if (deletion && httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			file.delete();
		}
		super.onResponse(httpResponse);
	}
}
