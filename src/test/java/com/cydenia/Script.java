package com.cydenia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONTokener;

/**
 * Plays an ad's script in the tests: calls the bridge object of an AdWebView as the script would,
 * and reads the callbacks and events that the view received.
 */
public class Script {
	/**
	 * Matches the URL the bridge loads to answer. It captures the callback id as a JSON string,
	 * the status, the message as JSON and the keep flag. DOTALL lets the message span lines.
	 */
	private static final Pattern CALLBACK = Pattern.compile(
			"javascript:CydeNia\\.callback\\((\"(?:[^\"\\\\]|\\\\.)*\"), (\\d+), (.*), (true|false)\\)", Pattern.DOTALL);

	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public final String id;
	public final AdWebView view;
	private int calls = 0;

	public Script(Context context, String id, Rect layoutRect, Rect contentRect) {
		this.id = id;
		view = new AdWebView(context, id, layoutRect, contentRect) {
			@Override
			public void loadUrl(String url) {
				received.add(url);
				super.loadUrl(url);
			}
		};
	}

	public Script(Context context) {
		// nanoTime gives each script its own id. Both rects are 320x50.
		this(context, "script-" + System.nanoTime(), new Rect(0, 0, 320, 50), new Rect(0, 0, 320, 50));
	}

	/** Calls a plug-in through the bridge and returns the callback id. */
	public String call(String plugin, String action, String args) {
		// Ids run cb0, cb1 and so on per script, so each call's answers can be told apart.
		String id = "cb" + calls++;
		((AdWebView) shadowOf(view).getJavascriptInterface("CydeNiaBridge")).exec(plugin, action, args, id);
		return id;
	}

	/** Calls a plug-in and waits for its first answer. */
	public Answer ask(String plugin, String action, String args) throws Exception {
		return await(call(plugin, action, args), 1).get(0);
	}

	public List<Answer> answers(String id) throws Exception {
		// Runs the main-thread work that is waiting, so answers posted to the looper reach
		// received first.
		shadowOf(Looper.getMainLooper()).idle();
		List<Answer> answers = new ArrayList<Answer>();
		// A copy is read because other threads may add to the list meanwhile.
		for (String url : received.toArray(new String[0])) {
			Matcher m = CALLBACK.matcher(url);
			// The id group is still quoted JSON; JSONTokener unquotes it before comparing.
			if (m.matches() && id.equals(new JSONTokener(m.group(1)).nextValue())) {
				answers.add(new Answer(Integer.parseInt(m.group(2)), new JSONTokener(m.group(3)).nextValue(),
						Boolean.parseBoolean(m.group(4))));
			}
		}
		return answers;
	}

	/** Waits, for ten seconds at most, until the callback has this many answers. */
	public List<Answer> await(String id, int count) throws Exception {
		// 500 tries of 20 ms make the ten seconds.
		for (int i = 0; i < 500 && answers(id).size() < count; i++) {
			Thread.sleep(20);
		}
		List<Answer> answers = answers(id);
		// The message lists every URL received, to show what came instead.
		assertTrue("answers to " + id + ": " + received, answers.size() >= count);
		return answers;
	}

	public static class Answer {
		public final int status;
		public final Object message;
		public final boolean keep;

		Answer(int status, Object message, boolean keep) {
			this.status = status;
			this.message = message;
			this.keep = keep;
		}

		@Override
		public String toString() {
			return status + " " + message + " " + keep;
		}
	}
}
