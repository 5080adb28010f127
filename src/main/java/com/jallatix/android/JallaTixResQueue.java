package com.jallatix.android;

import com.cydenia.TaskDispatcher;
import com.cydenia.plugin.CydeNiaCallbackContext;
import com.cydenia.request.FileDownloadRequest;

import java.io.File;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Downloads an ad's resources into a folder, one after another, then answers which of them
 * arrived, as {name: true|false}.
 */
public class JallaTixResQueue {

	private final CydeNiaCallbackContext callback;
	private final String dir;
	private final JSONObject resources;

	public JallaTixResQueue(CydeNiaCallbackContext callback, String dir, JSONObject resources) {
		this.callback = callback;
		this.dir = dir;
		this.resources = resources;
	}

	public void start() {
		// Runs on the dispatcher, not the caller's thread. Each download runs inside this one
		// task, so names are fetched in turn.
		TaskDispatcher.getInstance().dispatch(new Runnable() {
			@Override
			public void run() {
				JSONObject result = new JSONObject();
				try {
					for (Iterator<String> names = resources.keys(); names.hasNext();) {
						String name = names.next();
						File file = new File(dir, name);
						new FileDownloadRequest(resources.getString(name), file.getPath()).run();
						// A name counts as arrived when its file exists after the request. The
						// request's own outcome is not read.
						result.put(name, file.exists());
					}
					callback.sendResult(1, result);
				} catch (Exception e) {
					callback.sendStatus(CydeNiaCallbackContext.Status.ERROR);
				}
			}
		});
	}
}
