package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;

import com.cydenia.Script;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	/**
	 * JUnit makes a new instance for each test, so every test has its own Script, with ids
	 * starting at cb0.
	 */
	private final Script script = new Script(RuntimeEnvironment.getApplication());

	private Object result(String plugin, String action, String args) throws Exception {
		Script.Answer answer = script.ask(plugin, action, args);
		// Status 1 carries a result. The answer text goes in the failure message.
		assertEquals(answer.toString(), 1, answer.status);
		return answer.message;
	}

	@Test
	public void toolHashesAndTurnsTextsBack() throws Exception {
		// Digests come back in the order of the inputs, as lower-case hex.
		assertEquals(new JSONArray().put("900150983cd24fb0d6963f7d28e17f72").put("d41d8cd98f00b204e9800998ecf8427e").toString(),
				result("CydeNiaTool", "MD5Encrypt", "[\"abc\", \"\"]").toString());
		// A single input gives a plain string, not an array.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", result("CydeNiaTool", "SHA1Encrypt", "[\"abc\"]"));
		// getHashCode answers Java's String.hashCode of the text.
		assertEquals("abc".hashCode(), result("CydeNiaTool", "getHashCode", "[\"abc\"]"));
		// The two numbers become the high and low halves of the UUID.
		assertEquals(new UUID(1, 2).toString(), result("CydeNiaTool", "getUUID", "[1, 2]"));
		for (String cipher : new String[] { "XOR", "AES", "DES", "RC4" }) {
			// Non-ASCII characters test multi-byte UTF-8 in both directions. The cipher name makes
			// each text different.
			String text = "广告 text " + cipher;
			String encrypted = (String) result("CydeNiaTool", cipher + "Encrypt", new JSONArray().put(text).put("key").toString());
			// Each cipher must change the text, then turn it back with the same key.
			assertNotEquals(cipher, text, encrypted);
			assertEquals(cipher, text, result("CydeNiaTool", cipher + "Decrypt", new JSONArray().put(encrypted).put("key").toString()));
		}
	}

	@Test
	public void kvdbReadsWhatItWrote() throws Exception {
		// writeKeyValue answers null. An unknown key reads back as null, not as an error.
		assertEquals(JSONObject.NULL, result("CydeNiaKVDB", "writeKeyValue", "[\"slot\", \"42\"]"));
		assertEquals("42", result("CydeNiaKVDB", "readValueByKey", "[\"slot\"]"));
		assertEquals(JSONObject.NULL, result("CydeNiaKVDB", "readValueByKey", "[\"unknown\"]"));
	}

	@Test
	public void systemDbGetsTheKeysItSet() throws Exception {
		// setValueWithKey takes an object of pairs. getValueWithKey takes an array and answers
		// only those keys.
		result("CydeNiaSystemDB", "setValueWithKey", "{\"a\": \"1\", \"b\": \"2\"}");
		assertEquals("{\"a\":\"1\",\"b\":\"2\"}", result("CydeNiaSystemDB", "getValueWithKey", "[\"a\", \"b\"]").toString());
	}

	@Test
	public void screenTellsResolutionDensityAndOrientation() throws Exception {
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels + "," + metrics.heightPixels, result("CydeNiaScreen", "GetResolution", "[]"));
		assertEquals(String.valueOf(metrics.density), result("CydeNiaScreen", "GetDensity", "[]"));
		// Robolectric's default screen is portrait.
		assertEquals("portrait", result("CydeNiaScreen", "GetOrientation", "[]"));
	}

	@Test
	public void jsManagerKeepsVersionsAndTheLoadResult() throws Exception {
		result("CydeNiaJsManagerPlugin", "versionUpdate", "[\"1.0\", \"http://ads/1.0.js\"]");
		result("CydeNiaJsManagerPlugin", "versionUpdate", "[\"1.1\", \"http://ads/1.1.js\"]");
		// Versions are listed in the order given, each with state 0 until a load result arrives.
		assertEquals("[{\"ver\":\"1.0\",\"state\":0},{\"ver\":\"1.1\",\"state\":0}]",
				result("CydeNiaJsManagerPlugin", "getVersionList", "[]").toString());

		// A true load result marks the newest version with state 1 and makes the helper ready.
		result("CydeNiaJsManagerPlugin", "loadResult", "[true]");
		assertTrue(PluginHelper.isReady());
		JSONObject info = (JSONObject) result("CydeNiaJsManagerPlugin", "getVersionInfo", "[\"1.1\"]");
		assertEquals("http://ads/1.1.js", info.getString("url"));
		assertEquals(1, info.getInt("state"));

		result("CydeNiaJsManagerPlugin", "versionUpdate", "[\"1.2\", \"http://ads/1.2.js\"]");
		// A false result after 1.2 blacklists 1.2; 1.1 stays off the list.
		result("CydeNiaJsManagerPlugin", "loadResult", "[false]");
		assertEquals(true, result("CydeNiaJsManagerPlugin", "inBlackList", "[\"1.2\"]"));
		assertEquals(false, result("CydeNiaJsManagerPlugin", "inBlackList", "[\"1.1\"]"));
		// An unknown version answers status 2 instead of a result.
		assertEquals(2, script.ask("CydeNiaJsManagerPlugin", "getVersionInfo", "[\"9.9\"]").status);
	}

	@Test
	public void unknownPluginsAndArgumentsThatAreNotJsonAreRefused() throws Exception {
		// Status 3 answers a name that is not a callable plug-in, PluginHelper included. Arguments
		// that are not JSON get 9.
		assertEquals(3, script.ask("NoSuchPlugin", "run", "[]").status);
		assertEquals(3, script.ask("PluginHelper", "run", "[]").status);
		assertEquals(9, script.ask("CydeNiaKVDB", "readValueByKey", "not json").status);
	}
}
