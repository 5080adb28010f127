/*
 * Static helpers for reading system files and running commands as root. readOneLine and
 * readDeviceInfo read files for callers such as DeviceInfo, and getNumOfCpus parses the
 * present-CPU range. getSUbinaryPath looks for su in two system directories, and both isRooted and
 * runCommands depend on it.
 */
package com.galrobex.xperiatuner.helpers;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Helpers {

	private final static String TAG = Thread.currentThread().getStackTrace()[1]
			.getClassName();

	public static Boolean doesFileExist(String file) {
		return new File(file).exists();
	}

	public static int getNumOfCpus() {
		int numOfCpu = 1;
		String numOfCpuPath = "/sys/devices/system/cpu/present";
		String numOfCpuData = Helpers.readOneLine(numOfCpuPath);
		// The file holds a range such as "0-3", which gives 3 - 0 + 1 = 4 CPUs. A single value
		// such as "0" has no dash and keeps the default of 1.
		String[] cpuCount = numOfCpuData.split("-");
		if (cpuCount.length > 1) {
			try {
				int cpuStart = Integer.parseInt(cpuCount[0]);
				int cpuEnd = Integer.parseInt(cpuCount[1]);

				numOfCpu = cpuEnd - cpuStart + 1;

				// A range whose end is more than one below its start gives a negative count and
				// falls back to 1, as does text that is not a number.
				if (numOfCpu < 0) {
					numOfCpu = 1;
				}
			} catch (NumberFormatException ex) {
				numOfCpu = 1;
			}
		}
		return numOfCpu;
	}

	/**
	 * Returns the first line without its terminator, or null if the file is empty or can't be
	 * opened or read. The reader is closed whenever it was opened.
	 */
	public static String readOneLine(String fname) {
		BufferedReader br = null;
		String line = null;
		try {
			br = new BufferedReader(new FileReader(fname), 1024);
			line = br.readLine();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "File was not found! trying via shell...");

		} catch (IOException e) {
			Log.d(TAG, "IOException while reading system file", e);

		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return line;
	}

	/**
	 * Checks /system/bin/su first and then /system/xbin/su. It returns the first path that exists,
	 * or null if neither does.
	 */
	public static String getSUbinaryPath() {
		String suPath = "/system/bin/su";
		File f = new File(suPath);
		if (!f.exists()) {
			suPath = "/system/xbin/su";
			File f2 = new File(suPath);
			if (!f2.exists()) {
				suPath = null;
			}
		}
		return suPath;
	}

	/**
	 * writeBytes keeps only the low byte of each char, so the command text should be ASCII.
	 * Several commands can go in one string, separated by newlines.
	 */
	public static void runCommands(String command) {
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(getSUbinaryPath());
		} catch (IOException e) {
			e.printStackTrace();
		}

		DataOutputStream os = new DataOutputStream(process.getOutputStream());

		try {
			// The command goes to su's stdin, which is closed after it so that su runs it; the
			// method does not wait for the process.
			os.writeBytes(command);
			os.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			os.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static boolean isRooted() {
		return getSUbinaryPath() != null;
	}

	/**
	 * Reads the whole file and ends every line with CRLF. On an I/O error it returns whatever was
	 * read before the error, which may be an empty string.
	 */
	public static String readDeviceInfo(String fileName) {
		BufferedReader reader = null;
		StringBuffer sb = new StringBuffer();

		try {
			reader = new BufferedReader(new FileReader(fileName));

			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\r\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
		return sb.toString();
	}

	//delete directory with content
	public static void deletedir(File folder) {
		File[] files = folder.listFiles();
		for (File f : files) {
			if (f.isDirectory()) {
				deletedir(f);
			} else {
				f.delete();
			}
		}
		folder.delete();
	}

}
