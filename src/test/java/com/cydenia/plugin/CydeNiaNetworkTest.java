package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydenia.Script;
import com.cydenia.StoragePaths;
import com.cydenia.TestServer;
import com.galrobex.xperiatuner.Device;

import java.io.File;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CydeNiaNetworkTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Script script = new Script(RuntimeEnvironment.getApplication());
	private final TestServer server;

	public CydeNiaNetworkTest() throws Exception {
		server = new TestServer();
	}

	@After
	public void stopServer() {
		server.close();
	}

	/**
	 * The test server echoes method, path and body, so each response shows what was sent. Only the
	 * X-Ad and X-Absent response headers are asked back.
	 */
	private JSONObject request(String url) throws Exception {
		return new JSONObject().put("url", url).put("head", new JSONObject().put("X-Slot", "s1"))
				.put("priorityLevel", 1).put("isNeedResponse", true).put("timeOut", 5)
				.put("responseHeaders", new JSONArray().put("X-Ad").put("X-Absent"));
	}

	private JSONObject send(String action, JSONObject request) throws Exception {
		Script.Answer answer = script.ask("CydeNiaNetwork", action, request.toString());
		// The answer's text is the failure message, so a wrong status shows why.
		assertEquals(answer.toString(), 1, answer.status);
		return (JSONObject) answer.message;
	}

	private static String[] trackFiles() throws Exception {
		File[] files = new File(StoragePaths.baseDir + "Track/").listFiles();
		String[] contents = new String[files == null ? 0 : files.length];
		for (int i = 0; i < contents.length; i++) {
			contents[i] = Files.readString(files[i].toPath());
		}
		return contents;
	}

	@Test
	public void getAndPostAnswerTheCodeBodyAndAskedHeaders() throws Exception {
		JSONObject got = send("sendHttpGet", request(server.url("/get")));
		assertEquals(200, got.getInt("stateCode"));
		assertEquals("GET /get ", got.getString("response"));
		// X-Absent is not sent by the server, so only X-Ad comes back.
		assertEquals("{\"X-Ad\":\"yes\"}", got.getJSONObject("responseHeaders").toString());
		assertEquals("POST /post a=1", send("sendHttpPost", request(server.url("/post")).put("data", "a=1")).getString("response"));
		// A null head and isNeedResponse given as 1 rather than true are accepted too.
		JSONObject documented = request(server.url("/doc")).put("head", JSONObject.NULL).put("isNeedResponse", 1);
		assertEquals("GET /doc ", send("sendHttpGet", documented).getString("response"));

		String nobody = "http://127.0.0.1:" + TestServer.closedPort() + "/";
		// Nothing answers on this port, so the request fails with status 9.
		assertEquals(9, script.ask("CydeNiaNetwork", "sendHttpGet", request(nobody).toString()).status);
	}

	@Test
	public void trackRequestsKeepTheirFileUntilA200AndAreResent() throws Exception {
		// Track requests keep a file under Track/ until they get a 200. The file holds the URL for
		// a GET and the body for a POST, so only the /fail ones remain.
		assertEquals(500, send("sendHttpTrack", request(server.url("/fail/get"))).getInt("stateCode"));
		send("sendHttpTrack", request(server.url("/ok/get")));
		send("sendHttpPostTrack", request(server.url("/fail/post")).put("data", "kept body"));
		send("sendHttpPostTrack", request(server.url("/ok/post")).put("data", "sent body"));
		List<String> left = List.of(trackFiles());
		assertTrue(left.toString(), left.contains(server.url("/fail/get")) && left.contains("kept body"));
		assertFalse(left.toString(), left.contains(server.url("/ok/get")) || left.contains("sent body"));

		// A file placed in Track/ by hand is resent as a GET of the URL it holds, then deleted
		// after success.
		File stored = new File(StoragePaths.baseDir + "Track/stored.dat");
		Files.writeString(stored.toPath(), server.url("/resend"));
		// The arguments are the delay and the number of retries, as the count below spells out.
		script.call("CydeNiaCleanCache", "resendCacheTrack", "[0, 1]");
		Device.waitFor(() -> !stored.exists());
		assertTrue(server.requests.contains("GET /resend "));
		assertFalse(stored.exists());

		// Each connection is accepted and closed at once. Once resending stops, the 2 s accept
		// timeout ends the count.
		try (ServerSocket hangsUp = new ServerSocket(0)) {
			hangsUp.setSoTimeout(2000);
			Files.writeString(stored.toPath(), "http://127.0.0.1:" + hangsUp.getLocalPort() + "/");
			script.call("CydeNiaCleanCache", "resendCacheTrack", "[0, 2]");
			shadowOf(Looper.getMainLooper()).idle();
			int connections = 0;
			try {
				while (true) {
					hangsUp.accept().close();
					connections++;
				}
			} catch (SocketTimeoutException e) {
			}
			// No delay, a try and 2 retries, each of 4 connections as the HTTP client retries a hang-up 3 times
			assertEquals(12, connections);
		}
	}

	@Test
	public void resourcesAreSavedAndServedFromTheFileAndUploadsPostTheFile() throws Exception {
		File local = new File(folder.getRoot(), "res/logo.png");
		JSONObject res = request(server.url("/res/logo.png")).put("localPath", local.getPath());
		assertEquals("GET /res/logo.png ", send("sendHttpRes", res).getString("response"));
		assertEquals("GET /res/logo.png ", Files.readString(local.toPath()));
		String wide = "/" + "€".repeat(1400); // 3 bytes each, so reads split some
		// The URL carries the percent-encoded form, and the answer has the decoded path: 1400 × 3
		// = 4200 bytes.
		JSONObject wideRes = request(server.url(wide.replace("€", "%E2%82%AC"))).put("localPath", folder.getRoot() + "/wide");
		assertEquals("GET " + wide + " ", send("sendHttpRes", wideRes).getString("response"));
		File missing = new File(folder.getRoot(), "missing.png");
		JSONObject missingRes = request(server.url("/missing/a.png")).put("localPath", missing.getPath());
		// A resource that fails answers 9 and leaves no file at the local path.
		assertEquals(9, script.ask("CydeNiaNetwork", "sendHttpRes", missingRes.toString()).status);
		assertFalse(missing.exists());
		// With the server closed, the same request is answered from the saved file.
		server.close();
		assertEquals("GET /res/logo.png ", send("sendHttpRes", res).getString("response"));

		try (TestServer uploads = new TestServer()) {
			File upload = folder.newFile("upload.bin");
			Files.writeString(upload.toPath(), "file bytes");
			// With deletion true, the file is removed after a successful upload. Uploading it
			// again answers 6.
			JSONObject up = request(uploads.url("/up")).put("localPath", upload.getPath()).put("deletion", true);
			assertEquals("POST /up file bytes", send("sendHttpUpload", up).getString("response"));
			assertFalse(upload.exists());
			assertEquals(6, script.ask("CydeNiaNetwork", "sendHttpUpload", up.toString()).status);
		}
	}

	@Test
	public void theWaitListRefusesWhatItHasNoRoomFor() throws Exception {
		try {
			// One running request and one waiting place: the first runs, the second waits without
			// an answer, and the third is refused with 9.
			assertEquals(1, script.ask("CydeNiaNetwork", "setWorkListMaxSize", "[1]").status);
			assertEquals(1, script.ask("CydeNiaNetwork", "setWaitListMaxSize", "[1]").status);
			String running = script.call("CydeNiaNetwork", "sendHttpGet", request(server.url("/slow/1")).toString());
			String waiting = script.call("CydeNiaNetwork", "sendHttpGet", request(server.url("/slow/2")).toString());
			assertEquals(9, script.ask("CydeNiaNetwork", "sendHttpGet", request(server.url("/slow/3")).toString()).status);
			assertEquals(0, script.answers(waiting).size());

			// The /slow requests are held by the server until this call.
			server.release();
			assertEquals(200, ((JSONObject) script.await(running, 1).get(0).message).getInt("stateCode"));
			assertEquals(200, ((JSONObject) script.await(waiting, 1).get(0).message).getInt("stateCode"));
			// A work list size of 0 is refused.
			assertEquals(9, script.ask("CydeNiaNetwork", "setWorkListMaxSize", "[0]").status);
		} finally {
			// Sets the sizes back to 5 and 50 even when an assertion above fails.
			script.ask("CydeNiaNetwork", "setWorkListMaxSize", "[5]");
			script.ask("CydeNiaNetwork", "setWaitListMaxSize", "[50]");
		}
	}

	@Test
	public void cleanCacheDeletesTheOldFilesAndKeepsTheNew() throws Exception {
		File old = folder.newFile("old.txt");
		// An hour old, so past the age of 60 passed below, while the fresh file is within it.
		old.setLastModified(System.currentTimeMillis() - 3600 * 1000);
		File fresh = folder.newFile("fresh.txt");
		assertEquals(1, script.ask("CydeNiaCleanCache", "cleanCacheWithPath", new JSONArray().put(folder.getRoot().getPath()).put(60).toString()).status);
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}
}
