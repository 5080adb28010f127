package com.cydenia.plugin;

import android.os.Environment;

import com.cydenia.util.FileUtil;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用插件：文件管理类
 * 
 * <ul>
 * 	<li>path为文件路径时，表示该路径一定只能是文件路径，如/aa/bb/cc.txt；</li>
 * 	<li>path为目录路径时，表示该路径一定为目录路径，如/aa/bb/cc/；</li>
 * 	<li>如果没有特殊说明，默认向目标写入，即：覆盖；</li>
 * </ul>
 */
public final class CydeNiaFile extends JsPlugin {

	@Override
	public void execute(final String action, final String params, final CydeNiaCallbackContext callback) {

		try {

			// Params is always a JSON array whose first element is a path. Malformed params or any
			// exception give RESULT_ERROR.
			final JSONArray data = new JSONArray(params);

			if ("saveFile".equals(action)) {

				final File path = new File(data.getString(0));

				final String content = data.getString(1);
				final boolean append = data.getBoolean(2);
				// The fourth element is optional; a negative or absent limit writes with no size
				// check.
				final long maxSize = data.optLong(3, -1);

				if (maxSize < 0) {
					FileUtil.writeFile(path, content, append);
					callback.sendStatus(RESULT_OK);
				} else {

					// The limit is compared against byte counts. With maxSize 2 the limit is 2048,
					// so appending 100 bytes to a 2000-byte file gives RESULT_FAILED.
					final long maxSizeKb = maxSize * 1024;
					boolean canSave = false;

					if ((append && content.getBytes().length + path.length() <= maxSizeKb)
								|| (!append && content.getBytes().length <= maxSizeKb)) {
						canSave = true;
					}

					if (canSave) {
						FileUtil.writeFile(path, content, append);
						callback.sendStatus(RESULT_OK);
					} else {
						callback.sendStatus(RESULT_FAILED);
					}
				}

			} else if ("getFileContent".equals(action)) {

				final File path = new File(data.getString(0));

				if (path.exists()) {
					final String result = FileUtil.readFile(path);
					callback.sendResult(1, result);
				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("getItemsInDir".equals(action)) {

				final File dirPath = new File(data.getString(0));

				if (dirPath.exists() && dirPath.isDirectory()) {

					final String[] items = dirPath.list();
					final JSONArray result = new JSONArray();

					if (items != null && items.length > 0) {

						for (final String item : items) {
							result.put(item);
						}
					}

					callback.sendResult(1, result);

				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("createDir".equals(action)) {

				final File path = new File(data.getString(0));

				// mkdirs also creates missing parents. An existing path still reports RESULT_OK,
				// and so does a failed mkdirs.
				if (!path.exists()) {
					path.mkdirs();
				}

				callback.sendStatus(RESULT_OK);

			} else if ("isFileExist".equals(action) || "isDirExist".equals(action)) {
				// Both names only test existence, not whether the path is a file or a directory.
				callback.sendResult(1, new File(data.getString(0)).exists());
			} else if ("renameFile".equals(action) || "renameDir".equals(action)) {

				final File file = new File(data.getString(0));
				final File newFile = new File(data.getString(1));

				// The rename is attempted only when the target does not exist yet, so nothing is
				// overwritten.
				if (file.exists() && !newFile.exists()) {

					callback.sendStatus(file.renameTo(newFile) ? RESULT_OK : RESULT_FAILED);

				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("deleteFile".equals(action) || "deleteDir".equals(action)) {

				final File path = new File(data.getString(0));

				if (path.exists()) {
					FileUtil.delete(path);
					callback.sendStatus(RESULT_OK);
				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("isDir".equals(action)) {

				final File path = new File(data.getString(0));

				if (path.exists()) {
					callback.sendResult(1, path.isDirectory());
				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("getAppDir".equals(action)) {

				final int location = data.getInt(0);

				boolean available = true;

				// Location 1 also requires mounted external storage. Other values go straight to
				// FileUtil.getAppDir.
				if (location == 1) {
					available = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
				}

				if (available) {
					callback.sendResult(1, FileUtil.getAppDir(location, appContext));
				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("copyFile".equals(action)) {

				final File from = new File(data.getString(0));
				final File to = new File(data.getString(1));

				if (from.exists()) {
					FileUtil.copyFile(from, to);
					callback.sendStatus(RESULT_OK);
				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("copyDir".equals(action)) {

				final File fromDir = new File(data.getString(0));
				final File toDir = new File(data.getString(1));

				// Refused when FileUtil.isSubPath reports the two directories as nested.
				if (fromDir.exists() && !FileUtil.isSubPath(fromDir, toDir)) {
					FileUtil.copyDir(fromDir, toDir);
					callback.sendStatus(RESULT_OK);
				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("getAttributesInFile".equals(action)) {

				final File path = new File(data.getString(0));

				if (path.exists()) {

					final JSONObject result = new JSONObject();
					result.put("canRead", path.canRead());
					result.put("canWrite", path.canWrite());
					result.put("isHidden", path.isHidden());
					result.put("lastModified", path.lastModified());
					result.put("length", path.length());

					// Sent as a JSON string, not as an object.
					callback.sendResult(1, result.toString());

				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("updateFileModifyTime".equals(action)) {

				final File file = new File(data.getString(0));

				if (file.exists()) {

					file.setLastModified(System.currentTimeMillis());

					callback.sendStatus(RESULT_OK);

				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("unZip".equals(action)) {

				if (new File(data.getString(0)).exists()) {
					FileUtil.unzip(new File(data.getString(0)), new File(data.getString(1)));
					callback.sendStatus(RESULT_OK);

				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("replacePairTag".equals(action)) {

				final File file = new File(data.getString(0));

				if (file.exists()) {
					final String start = data.getString(1);
					final String end = data.getString(2);
					final String html = data.getString(3);

					// 标签与替换内容均按字面文本处理
					final String content = FileUtil.readFile(file).replaceAll(
							"(?s)" + Pattern.quote(start) + ".*?" + Pattern.quote(end),
							Matcher.quoteReplacement(start + html + end));

					FileUtil.writeFile(file, content, false);

					callback.sendStatus(RESULT_OK);

				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else if ("replaceHolder".equals(action)) {

				final File file = new File(data.getString(0));

				if (file.exists()) {

					final String holder = data.getString(1);
					final String html = data.getString(2);

					// Every literal occurrence is replaced, and the file is then overwritten with
					// the result.
					final String content = FileUtil.readFile(file).replace(holder, html);

					FileUtil.writeFile(file, content, false);

					callback.sendStatus(RESULT_OK);

				} else {
					callback.sendStatus(RESULT_FAILED);
				}

			} else {
				callback.sendStatus(RESULT_UNSUPPORTED);
			}

		} catch (final Exception e) {
			callback.sendStatus(RESULT_ERROR);
		}
	}
}
