package com.cydenia.plugin;

import com.cydenia.TaskDispatcher;
import com.cydenia.cache.CacheCleanTask;
import com.cydenia.cache.CacheResendTask;

import org.json.JSONArray;

/**
 * 通用插件：缓存管理类
 */
public final class CydeNiaCleanCache extends JsPlugin {

	/**
	 * Params must be a JSON array. Any parse or index failure, or a failure while dispatching,
	 * gives RESULT_ERROR.
	 */
	@Override
	public void execute(final String action, final String params, final CydeNiaCallbackContext callback) {

		try {

			final JSONArray data = new JSONArray(params);

			if ("resendCacheTrack".equals(action)) {

				// Expects [int, int]. This action sends nothing back to the callback.
				final CacheResendTask task = new CacheResendTask(data.getInt(0), data.getInt(1));

				TaskDispatcher.getInstance().dispatch(task);

			} else if ("cleanCacheWithPath".equals(action)) {

				// Expects [path, long]. The task is given the callback, so the reply comes from
				// the task.
				final CacheCleanTask task = new CacheCleanTask(callback, data.getString(0), data.getLong(1));

				TaskDispatcher.getInstance().dispatch(task);

			} else {
				callback.sendStatus(RESULT_UNSUPPORTED);
			}

		} catch (final Exception e) {
			callback.sendStatus(RESULT_ERROR);
		}
	}
}
