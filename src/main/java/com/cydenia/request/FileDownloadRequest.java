package com.cydenia.request;

import com.cydenia.util.FileUtil;
import com.cydenia.util.ListUtil;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.JsPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONObject;

/**
 * Downloads into targetFile. If the file already exists, it is treated as cached and returned
 * without any network call.
 */
public class FileDownloadRequest extends HttpGetRequest {

	protected File targetFile;
	protected int saveMode = 0;
	protected boolean resumed = false;
	protected long resumeOffset;

	public FileDownloadRequest(CydeNiaCallbackContext callback, String url, JSONObject headers, String targetFileName, int cacheMaxAge, boolean includeBody, int timeout, int saveMode, JSONObject responseHeaders, String charset) {
		super(callback, url, headers, cacheMaxAge, includeBody, timeout, responseHeaders, charset);
		this.saveMode = saveMode;
		targetFile = new File(targetFileName).getAbsoluteFile();
		if (!targetFile.getParentFile().exists()) {
			targetFile.getParentFile().mkdirs();
		}
	}

	public FileDownloadRequest(String url, String fileName) {
		//callback cacheMaxAge includeBody timeout saveMode responeHeaders charset
		this(null, url, null, fileName, 300, false, 5, 0, null, "UTF-8");
	}

	public final HttpRequestBase createRequest() {
		HttpRequestBase request = super.createRequest();
		if (targetFile.exists()) {
			resumed = true;
			resumeOffset = targetFile.length();
			// For example, a 1024-byte partial file asks for "bytes=1024-".
			String rangeHeader = String.format("bytes=%d-", resumeOffset);
			request.setHeader("Range", rangeHeader);
		} else {
			resumed = false;
		}
		return request;
	}

	public void run() {		
		// An existing file is touched to refresh its modification time and reported as 200, with
		// its content when includeBody is set.
		if (targetFile.exists()) {
			targetFile.setLastModified(System.currentTimeMillis());
			int status = JsPlugin.SUCCESS.code;
			JSONObject result = new JSONObject();
			try {
				result.put("stateCode", HttpStatus.SC_OK);
				if (includeBody) {
					result.put("response", FileUtil.readFile(targetFile));
				}
			} catch (Exception e) {
			}
			finish(status, result);
			return;
		}
		super.run();
	}

	public void onResponse(HttpResponse httpResponse) {
		boolean ret = false;
		int status = JsPlugin.SUCCESS.code;
		JSONObject result = new JSONObject();
		if (httpResponse != null) {
			// 返回状态码
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			HttpEntity responseEntity = httpResponse.getEntity();
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				result.put("stateCode", stateCode);

				if (!targetFile.exists()) {
					targetFile.createNewFile();
				}

				// A non-206 reply to a ranged request is not a partial range, so the old partial
				// file is discarded.
				if (resumed && stateCode != HttpStatus.SC_PARTIAL_CONTENT) {
					targetFile.delete();
					targetFile.createNewFile();
				}

				ByteArrayOutputStream body = null;
				is = responseEntity.getContent();
				fos = new FileOutputStream(targetFile);
				byte[] buf = new byte[4096];
				int n = 0;
				if (includeBody) {
					body = new ByteArrayOutputStream();
				}

				while ((n = is.read(buf)) != -1) {
					fos.write(buf, 0, n);
					if (body != null) {
						body.write(buf, 0, n);
					}
				}
				fos.flush();

				if (saveMode == 1) {
					FileUtil.move(targetFile, targetFile.getParentFile());
				}

				// The body goes into the result only on a 200 reply; after a 206 it is written to
				// the file but not returned.
				if (includeBody && stateCode == HttpStatus.SC_OK) {
					result.put("response", body.toString(charset));
				}

				putResponseHeaders(result, httpResponse.getAllHeaders());
				ret = stateCode == HttpStatus.SC_OK || stateCode == HttpStatus.SC_PARTIAL_CONTENT;
			} catch (Exception e) {
			} finally {
				ListUtil.close(is);
				ListUtil.close(fos);
			}
		}

		// On any failure, an error reply included, the file is deleted, so run never serves a partial
		// download or an error page as cached.
		if (!ret && targetFile.exists()) {
			targetFile.delete();
		}
		if (!ret) {
			status = JsPlugin.ERROR.code;
		}
		finish(status, result);
	}
}
