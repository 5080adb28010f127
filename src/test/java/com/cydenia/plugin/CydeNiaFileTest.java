package com.cydenia.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydenia.Script;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CydeNiaFileTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Script script = new Script(RuntimeEnvironment.getApplication());

	/**
	 * Sends each argument as an element of a JSON array, with a File given as its path string.
	 */
	private Script.Answer file(String action, Object... args) throws Exception {
		JSONArray array = new JSONArray();
		for (Object arg : args) {
			array.put(arg instanceof File ? ((File) arg).getPath() : arg);
		}
		return script.ask("CydeNiaFile", action, array.toString());
	}

	private static String read(File file) throws Exception {
		return Files.readString(file.toPath());
	}

	@Test
	public void savesReadsListsRenamesCopiesAndDeletes() throws Exception {
		File dir = folder.getRoot();
		File a = new File(dir, "a.txt");
		assertEquals(1, file("saveFile", a, "ab", false).status);
		assertEquals(1, file("saveFile", a, "cd", true).status);
		// A 1025-character body with the extra argument 1 is refused with status 2 and nothing is
		// written. The content after the next append is still abcde.
		assertEquals(2, file("saveFile", a, "x".repeat(1025), false, 1).status);
		assertEquals(1, file("saveFile", a, "e", true, 1).status);
		assertEquals("abcde", file("getFileContent", a).message);
		assertEquals("[\"a.txt\"]", file("getItemsInDir", dir).message.toString());

		File b = new File(dir, "b.txt");
		assertEquals(1, file("renameFile", a, b).status);
		// Renaming a second time fails, as a.txt no longer exists.
		assertEquals(2, file("renameFile", a, b).status);
		File c = new File(dir, "sub/c.txt");
		c.getParentFile().mkdirs();
		assertEquals(1, file("copyFile", b, c).status);
		assertEquals("abcde", read(c));
		assertEquals(1, file("copyDir", c.getParentFile(), new File(dir, "copy")).status);
		assertEquals("abcde", read(new File(dir, "copy/c.txt")));
		// Copying a folder into its own subfolder answers 2.
		assertEquals(2, file("copyDir", c.getParentFile(), new File(dir, "sub/inner")).status);

		assertEquals(1, file("deleteDir", c.getParentFile()).status);
		assertFalse(c.exists());
		assertEquals(2, file("getFileContent", c).status);
		assertEquals(2, file("deleteFile", c).status);
	}

	@Test
	public void unzipsAndReplacesInFiles() throws Exception {
		File zip = folder.newFile("ad.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("res/page.html"));
			out.write("<p>{{title}}</p><ad>old</ad>-<ad>ol\nder</ad>".getBytes(StandardCharsets.UTF_8));
		}
		File dir = new File(folder.getRoot(), "unzipped");
		assertEquals(1, file("unZip", zip, dir).status);
		File page = new File(dir, "res/page.html");
		assertTrue(page.exists());

		// The replacement holds $ and \ and comes out literally. The second pair spans a newline
		// and is replaced as well.
		assertEquals(1, file("replacePairTag", page, "<ad>", "</ad>", "$new\\").status);
		assertEquals(1, file("replaceHolder", page, "{{title}}", "Sale").status);
		assertEquals("<p>Sale</p><ad>$new\\</ad>-<ad>$new\\</ad>", read(page));
		// An archive that does not exist answers 2.
		assertEquals(2, file("unZip", new File(dir, "missing.zip"), dir).status);
	}
}
