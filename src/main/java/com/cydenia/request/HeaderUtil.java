package com.cydenia.request;

import com.cydenia.util.ListUtil;
import com.cydenia.plugin.JsPlugin;
import com.cydenia.plugin.CydeNiaCallbackContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for worker-thread HTTP requests. Subclasses build the client and request, run executes them
 * with retries, and onResponse reports through finish.
 */
public abstract class HeaderUtil implements Runnable {

	protected CydeNiaCallbackContext callback;
	protected String url;
	protected JSONObject headers;
	protected int cacheMaxAge;
	protected boolean includeBody;
	protected boolean cancelled = false;
	protected int timeoutMillis;
	protected long retryDelayMillis;
	/**
	 * Retries after the first failure; with 1, execute is tried at most twice.
	 */
	protected int maxRetries = 1;
	protected JSONObject responseHeaders;
	protected String charset;

	protected UUID requestId;

	protected HeaderUtil(CydeNiaCallbackContext callback, String url,
			JSONObject headers, int cacheMaxAge, boolean includeBody,
			int timeout, JSONObject responseHeaders, String charset) {
		this.callback = callback;
		this.url = url;
		this.headers = headers;
		this.cacheMaxAge = cacheMaxAge;
		this.includeBody = includeBody;
		// The timeout is given in seconds; for example 5 becomes 5000 ms, used by subclasses for
		// both connect and read.
		timeoutMillis = timeout * 1000;
		requestId = UUID.randomUUID();
		// -1 means no pause between retries.
		retryDelayMillis = -1;
		this.responseHeaders = responseHeaders;
		this.charset = charset;
	}

	private RequestListener listener;

	public final void setListener(RequestListener l) {
		listener = l;
	}

	public abstract HttpRequestBase createRequest();

	public abstract void onResponse(HttpResponse response);

	public abstract HttpClient createClient();

	private void notifyCallback(CydeNiaCallbackContext.Status status) {
		if (callback != null) {
			callback.sendResult(status);
		}

		if (status == JsPlugin.SUCCESS) {
			onSuccess();
		} else {
			onFailure();
		}
	}

	/**
	 * OK's code (1) goes to the listener's onSuccess; any other value, such as ERROR's code (9)
	 * used by subclasses, goes to onFailure.
	 */
	protected final void finish(int status, Object obj) {
		if (callback != null) {
			callback.sendResult(status, obj);
		}

		if (status == JsPlugin.SUCCESS.code) {
			onSuccess();
		} else {
			onFailure();
		}
	}

	private void onSuccess() {
		if (listener != null) {
			listener.onSuccess();
		}
	}

	private void onFailure() {
		if (listener != null) {
			listener.onFailure();
		}
	}

	public final int getCacheMaxAge() {
		return cacheMaxAge;
	}

	@Override
	public void run() {
		HttpClient client;

		// 创建Client
		try {
			client = createClient();
		} catch (Exception e) {
			notifyCallback(JsPlugin.ERROR);
			return;
		}

		HttpRequestBase request;
		int times = 0;

		// 创建Request
		try {
			request = createRequest();
		} catch (Exception e) {
			notifyCallback(JsPlugin.ERROR);
			ListUtil.close(client);
			return;
		}

		HttpResponse response = null;
		// cancelled is checked before every attempt. When all attempts fail, response stays null
		// and onResponse receives null.
		while (true) {
			if (cancelled) {
				notifyCallback(JsPlugin.ERROR);
				ListUtil.close(client);
				return;
			}
			try {
				response = client.execute(request);
				break;
			} catch (Exception e) {
				times++;
				if (retryDelayMillis > 0) {
					try {
						Thread.sleep(retryDelayMillis);
					} catch (InterruptedException ie) {

					}
				}
				// With maxRetries 1, the first failure sets times to 1 and the loop retries; the
				// second sets it to 2 and the loop stops. The sleep also runs after the final
				// failure.
				if (times > maxRetries) {
					break;
				}
			}
		}

		// 处理响应
		onResponse(response);
		ListUtil.close(client);
	}

	/**
	 * Turns a list of header names into object keys with empty values, the form putResponseHeaders
	 * fills in. A null or empty array gives null.
	 */
	public static JSONObject parseHeaders(JSONArray jsonArray)
			throws JSONException {
		JSONObject src = null;
		if (jsonArray != null && jsonArray.length() > 0) {
			src = new JSONObject();
			int size = jsonArray.length();
			for (int i = 0; i < size; i++) {
				src.put(jsonArray.getString(i), "");
			}
		}
		return src;
	}

	/**
	 * This mutates responseHeaders in place: each requested name is given the first matching
	 * response header value, compared ignoring case, and names with no match are removed.
	 */
	protected final void putResponseHeaders(JSONObject result, Header[] headers)
			throws JSONException {
		if (this.responseHeaders != null) {
			boolean found = false;
			Iterator<?> it = this.responseHeaders.keys();
			int length = headers.length;
			ArrayList<String> trash = new ArrayList<String>(length);
			while (it.hasNext()) {
				String key = it.next().toString();
				found = false;
				for (int index = 0; index < length; index++) {
					if (headers[index].getName().equalsIgnoreCase(key)) {
						found = true;
						this.responseHeaders.put(key,
								headers[index].getValue());
						break;
					}
				}
				if (!found) {
					trash.add(key);
				}
			}

			// Removal is deferred until after the key loop, so the keys iterator is not altered
			// while it runs.
			for (String key : trash) {
				this.responseHeaders.remove(key);
			}

			result.put("responseHeaders", this.responseHeaders);
		}
	}
}
