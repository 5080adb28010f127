package com.cydenia.util;

import java.io.Closeable;
import java.util.List;

import org.apache.http.client.HttpClient;

/**
 * Clears lists and closes streams and clients, ignoring nulls and failures.
 */
public final class ListUtil {

	public static void clear(List<?> list) {
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * Close failures are dropped, so this can sit in a finally block without hiding an earlier
	 * exception.
	 */
	public static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (Exception e) {
		}
	}

	@SuppressWarnings("deprecation")
	public static void close(HttpClient client) {
		if (client != null) {
			// Shutting down the manager closes every connection the client holds.
			client.getConnectionManager().shutdown();
		}
	}
}
