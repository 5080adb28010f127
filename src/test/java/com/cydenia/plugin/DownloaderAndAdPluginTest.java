package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cydenia.Script;
import com.cydenia.StoragePaths;
import com.cydenia.TestServer;
import com.cydenia.util.AdvItemDispatcher;
import com.galrobex.xperiatuner.Device;
import com.jallatix.android.JallaTixAppInfo;
import com.jallatix.android.JallaTixEnviroment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderAndAdPluginTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	{
		// This block runs before the Script below is made, since field initializers and blocks run
		// in the order written.
		JallaTixAppInfo.sAppContext = null; // as in a new process: no ad view has been made yet
	}
	private final Script script = new Script(app);

	/**
	 * Asserts status 1 and returns the answer's message.
	 */
	private Object result(String plugin, String action, Object args) throws Exception {
		Script.Answer answer = script.ask(plugin, action, args.toString());
		assertEquals(answer.toString(), 1, answer.status);
		return answer.message;
	}

	@Test
	public void downloaderFetchesQueriesAndAnswersForPackages() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		String path = StoragePaths.baseDir + "Download/game.apk";
		try (TestServer server = new TestServer()) {
			result("CydeNiaDownloader", "download", new JSONObject().put("url", server.url("/apps/game.apk"))
					.put("package", "com.example.game").put("appName", "Game"));
			// Downloading runs in the background, so query is polled until the state is done.
			Device.waitFor(() -> "done".equals(state(path)));
		}
		// The task is still known after the server is gone.
		JSONObject task = (JSONObject) result("CydeNiaDownloader", "query", new JSONArray().put(path));
		assertEquals("com.example.game Game " + path, task.getString("package") + " " + task.getString("name") + " " + task.getString("path"));
		assertEquals("GET /apps/game.apk ", Files.readString(Paths.get(path)));
		// The finished download leaves one notification, and removeNotice clears it.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		result("CydeNiaDownloader", "removeNotice", new JSONArray().put(path));
		assertEquals(0, shadowOf(notifications).getAllNotifications().size());

		// Each row: action, argument, expected answer. An archive from the build output can be
		// installed, and a missing path cannot.
		String archive = new File("target/xperiatuner.ap_").getAbsolutePath();
		for (String[] call : new String[][] { { "canInstall", archive, "true" }, { "canInstall", path + ".missing", "false" },
				{ "isInstallByPackage", app.getPackageName(), "true" }, { "isInstallByPackage", "com.example.none", "false" },
				{ "isRuning", app.getPackageName(), "true" }, { "isRuning", "com.example.none", "false" } }) {
			assertEquals(call[0] + " " + call[1], Boolean.valueOf(call[2]), result("CydeNiaDownloader", call[0], new JSONArray().put(call[1])));
		}
		result("CydeNiaDownloader", "install", new JSONArray().put(path));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("file://" + path, install.getDataString());
	}

	/**
	 * Wraps checked exceptions in an AssertionError, since a BooleanSupplier cannot throw them.
	 */
	private String state(String path) {
		try {
			return ((JSONObject) result("CydeNiaDownloader", "query", new JSONArray().put(path))).getString("state");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void adPluginPostsDownloadsAndDispatchesToTheSlot() throws Exception {
		try (TestServer server = new TestServer()) {
			JSONObject ad = new JSONObject().put("slotId", "slot-1").put("url", server.url("/ad")).put("head", new JSONObject())
					.put("data", "slot=1").put("priorityLevel", 1).put("isNeedResponse", true).put("timeOut", 5);
			assertEquals("POST /ad slot=1", ((JSONObject) result("JallaTixJSAdPlugin", "sendAdvRequest", ad)).getString("response"));

			File dir = folder.getRoot();
			JSONObject files = new JSONObject().put("a.png", server.url("/res/a.png"))
					.put("b.png", "http://127.0.0.1:" + TestServer.closedPort() + "/b.png");
			assertEquals("{\"a.png\":true,\"b.png\":false}", result("JallaTixJSAdPlugin", "sendResQueue", new JSONArray().put(dir.getPath()).put(files)).toString());
			assertEquals("GET /res/a.png ", Files.readString(new File(dir, "a.png").toPath()));
		}

		// The observer is registered under both keys. It is unregistered before the checks so the
		// shared dispatcher does not keep it.
		List<JallaTixEnviroment.AdvItem> items = new ArrayList<JallaTixEnviroment.AdvItem>();
		AdvItemDispatcher.Observer observer = (key, args) -> items.add((JallaTixEnviroment.AdvItem) args);
		AdvItemDispatcher.getInstance().register("slot-1", observer);
		AdvItemDispatcher.getInstance().register("msg-1", observer);
		result("JallaTixJSAdPlugin", "eventTrigger", "[\"slot-1\", 21, \"shown\"]");
		result("JallaTixJSAdPlugin", "noticeAdContent", "[\"msg-1\", {\"title\": \"Sale\"}]");
		result("JallaTixJSAdPlugin", "bindAdView", "[\"slot-1\", \"view-1\"]");
		AdvItemDispatcher.getInstance().unregister("slot-1", observer);
		AdvItemDispatcher.getInstance().unregister("msg-1", observer);

		assertEquals(3, items.size());
		// eventTrigger arrives as advEvent, with the number in mData and the text in mMessage.
		assertEquals("advEvent slot-1 21 shown", items.get(0).mAction + " " + items.get(0).mSlotId + " " + items.get(0).mData + " " + items.get(0).mMessage);
		assertEquals("advContent msg-1 {\"title\":\"Sale\"}", items.get(1).mAction + " " + items.get(1).mSlotId + " " + items.get(1).mData);
		assertEquals("advBind slot-1 view-1", items.get(2).mAction + " " + items.get(2).mSlotId + " " + items.get(2).mData);
		// An unknown action of this plugin answers 4.
		assertEquals(4, script.ask("JallaTixJSAdPlugin", "noSuchAction", "[]").status);
	}
}
