package com.galrobex.xperiatuner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The kernel nodes of the device stand-in (stubs/device/run), which the tests run under.
 */
public final class Device {
	/**
	 * A file at stubs/device/sys/x is written to /sys/x.
	 */
	private static final Path FIXTURE = Paths.get("stubs/device/sys");

	/** Puts every node back to its value in the fixture; only on the stand-in, never on this machine's /sys. */
	public static void reset() throws IOException {
		// reset writes nothing unless /system/xbin/su exists.
		assertTrue("run the tests under stubs/device/run", new File("/system/xbin/su").exists());
		try (Stream<Path> files = Files.walk(FIXTURE)) {
			for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				// The value is trimmed, and write adds back a single newline.
				write("/sys/" + FIXTURE.relativize(file), Files.readString(file).trim());
			}
		}
	}

	/**
	 * Returns the trimmed content, or null when the node cannot be read.
	 */
	public static String read(String node) {
		try {
			return Files.readString(Paths.get(node)).trim();
		} catch (IOException e) {
			return null;
		}
	}

	public static void write(String node, String value) throws IOException {
		// Makes the parent folders so a new node can be written.
		new File(node).getParentFile().mkdirs();
		Files.writeString(Paths.get(node), value + "\n");
	}

	/** Deletes a node, or a folder of nodes, that a test made or hid. */
	public static void delete(String node) throws IOException {
		try (Stream<Path> files = Files.walk(Paths.get(node))) {
			// Reverse order removes what is inside a folder before the folder itself. Failed
			// deletes are ignored.
			files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 100 × 50 ms = 5 s. The looper clock and real time both move, so posted and background
		// work get to run. On timeout it returns quietly, and callers assert afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	/** Waits for a write through su to reach the node. */
	public static void await(String node, String value) throws InterruptedException {
		waitFor(() -> value.equals(read(node)));
		// Reads again so a timeout fails with the node's name.
		assertEquals(node, value, read(node));
	}
}
