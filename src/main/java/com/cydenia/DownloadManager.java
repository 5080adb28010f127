package com.cydenia;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.cydenia.request.FileDownloadRequest;
import com.jallatix.android.JallaTixAppInfo;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads files, such as apps an ad offers, into Download/ under the SDK's folder, each with a
 * notification that tells its state.
 */
public final class DownloadManager {

	private static final DownloadManager instance = new DownloadManager();
	private static final String CHANNEL = "download";

	private final HashMap<String, Task> tasks = new HashMap<String, Task>();

	public static DownloadManager getInstance() {
		return instance;
	}

	public static final class Task {
		public static final String DOWNLOADING = "downloading";
		public static final String DONE = "done";
		public static final String FAILED = "failed";

		final String url;
		final String pkg;
		final String name;
		final String path;
		volatile String state = DOWNLOADING;

		Task(String url, String pkg, String name, String path) {
			this.url = url;
			this.pkg = pkg;
			this.name = name;
			this.path = path;
		}

		public JSONObject toJson() throws JSONException {
			return new JSONObject().put("url", url).put("package", pkg).put("name", name).put("path", path)
					.put("state", state);
		}
	}

	/**
	 * progressStep is kept for the script's API; the request reports no progress to step by.
	 */
	public void download(String url, String pkg, String name, int progressStep) {
		String path = StoragePaths.baseDir + "Download/" + url.substring(url.lastIndexOf('/') + 1);
		final Task task = new Task(url, pkg, name, path);
		synchronized (tasks) {
			tasks.put(path, task);
		}
		notify(task);
		NetworkManager.getInstance().add(new FileDownloadRequest(url, path) {
			@Override
			public void run() {
				super.run();
				// A failed download leaves no file behind
				task.state = new File(task.path).exists() ? Task.DONE : Task.FAILED;
				DownloadManager.this.notify(task);
			}
		});
	}

	public Task query(String path) {
		synchronized (tasks) {
			return tasks.get(path);
		}
	}

	public void removeNotice(String path) {
		notifications().cancel(path.hashCode());
	}

	private static NotificationManager notifications() {
		return (NotificationManager) JallaTixAppInfo.sAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private void notify(Task task) {
		NotificationManager manager = notifications();
		Notification.Builder builder = new Notification.Builder(JallaTixAppInfo.sAppContext).setContentTitle(task.name)
				.setContentText(task.state).setSmallIcon(android.R.drawable.stat_sys_download);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
			builder.setChannelId(CHANNEL);
		}
		manager.notify(task.path.hashCode(), builder.build());
	}
}
