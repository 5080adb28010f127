package com.cydenia.request;

import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.plugin.JsPlugin;

import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * GET variant: headers are copied from the JSON object, and the body is read only when includeBody
 * is set and the status is 200.
 */
public class HttpGetRequest extends HeaderUtil {
	public HttpGetRequest(CydeNiaCallbackContext callback, String url,
			JSONObject headers, int cacheMaxAge, boolean includeBody,
			int timeout, JSONObject responseHeaders, String charset) {
		super(callback, url, headers, cacheMaxAge, includeBody, timeout,
				responseHeaders, charset);
	}

	@Override
	public HttpRequestBase createRequest() {
		HttpRequestBase request = new HttpGet(url);
		if (headers != null) {
			String key;
			Iterator<?> it = headers.keys();
			while (it.hasNext()) {
				key = it.next().toString();
				// optString turns non-string JSON values into text.
				request.setHeader(key, headers.optString(key));
			}
		}
		return request;
	}

	@Override
	public final HttpClient createClient() {
		HttpParams params = new BasicHttpParams();
		// 连接超时
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				timeoutMillis);
		// 读取超时（等待数据的时间）
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeoutMillis);
		// 设置协议版本
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// 设置字符集
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		return new DefaultHttpClient(params);
	}

	@Override
	public void onResponse(HttpResponse httpResponse) {
		boolean ret = false;
		int status = JsPlugin.SUCCESS.code;
		JSONObject result = new JSONObject();
		if (httpResponse != null) {
			// 返回状态码
			int stateCode = httpResponse.getStatusLine().getStatusCode();
			try {
				result.put("stateCode", stateCode);
				if (includeBody && stateCode == HttpStatus.SC_OK) {
					HttpEntity responseEntity = httpResponse.getEntity();
					if (responseEntity != null) {
						// The body is decoded with the request's charset, not the UTF-8 content
						// charset set on the client.
						String response = EntityUtils.toString(responseEntity,
								charset);
						result.put("response", response);
					}
				}

				putResponseHeaders(result, httpResponse.getAllHeaders());
				ret = true;
			} catch (Exception e) {
			}
		}

		if (!ret) {
			status = JsPlugin.ERROR.code;
		}
		finish(status, result);
	}
}
