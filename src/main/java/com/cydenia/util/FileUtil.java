package com.cydenia.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads, writes, copies, moves, deletes and unzips files; texts are UTF-8.
 */
public final class FileUtil {

	/**
	 * Decodes only after every byte is read, so a UTF-8 character split between two reads stays
	 * whole.
	 */
	public static String readFile(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = new FileInputStream(file);
		try {
			copy(in, out);
		} finally {
			ListUtil.close(in);
		}
		return out.toString("UTF-8");
	}

	/**
	 * With append false the old content is replaced; a missing file is created.
	 */
	public static void writeFile(File file, String content, boolean append) throws IOException {
		OutputStream out = new FileOutputStream(file, append);
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			ListUtil.close(out);
		}
	}

	/**
	 * Children go first because a folder that still has entries cannot be deleted. A plain file
	 * lists null and is deleted at once. Failures are not reported.
	 */
	public static void delete(File path) {
		File[] children = path.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		path.delete();
	}

	/**
	 * The app's files folder, on external storage when location is 1, ending in "/".
	 */
	public static String getAppDir(int location, Context context) {
		File dir = location == 1 ? context.getExternalFilesDir(null) : context.getFilesDir();
		return dir.getAbsolutePath() + "/";
	}

	public static void copyFile(File from, File to) throws IOException {
		InputStream in = new FileInputStream(from);
		try {
			save(in, to);
		} finally {
			ListUtil.close(in);
		}
	}

	/**
	 * fromDir must be a folder, since listFiles gives null otherwise. Files already in toDir with
	 * the same names are overwritten.
	 */
	public static void copyDir(File fromDir, File toDir) throws IOException {
		toDir.mkdirs();
		for (File child : fromDir.listFiles()) {
			File target = new File(toDir, child.getName());
			if (child.isDirectory()) {
				copyDir(child, target);
			} else {
				copyFile(child, target);
			}
		}
	}

	/**
	 * Whether path is dir itself or lies inside it.
	 */
	public static boolean isSubPath(File dir, File path) throws IOException {
		// The trailing separator keeps a sibling such as /data/app2 from matching /data/app.
		// Canonical paths resolve ".." and links before comparing.
		String parent = dir.getCanonicalPath() + File.separator;
		return (path.getCanonicalPath() + File.separator).startsWith(parent);
	}

	/**
	 * Moves a file or folder into a folder, keeping its name.
	 */
	public static boolean move(File from, File toDir) {
		// Returns false when the rename fails; nothing is copied instead.
		return from.renameTo(new File(toDir, from.getName()));
	}

	public static void unzip(File zip, File toDir) throws IOException {
		ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
		try {
			// Every entry is read from the same stream. ZipInputStream.read returns -1 at the end
			// of the current entry, so save stops there and must not close in.
			for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
				File target = new File(toDir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parents are made here too, because an entry need not come after its folder's
					// own entry.
					target.getParentFile().mkdirs();
					save(in, target);
				}
			}
		} finally {
			ListUtil.close(in);
		}
	}

	private static void save(InputStream in, File to) throws IOException {
		OutputStream out = new FileOutputStream(to);
		try {
			copy(in, out);
		} finally {
			ListUtil.close(out);
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		// read may fill less than the buffer, so only n bytes are written.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}
}
