package com.galrobex.xperiatuner.helpers;

import com.galrobex.xperiatuner.misc.MiscControlInterface;

import java.util.ArrayList;

/**
 * Reads the IO scheduler node, which lists every scheduler and brackets the current one, as in
 * "noop [cfq] deadline".
 */
public class CPUHelper {

	/**
	 * Returns an empty list when the node cannot be read.
	 */
	public static ArrayList<String> getAvailableIOSchedulers() {
		ArrayList<String> schedulers = new ArrayList<String>();
		String line = Helpers.readOneLine(MiscControlInterface.IO_SCHEDULER);
		if (line != null) {
			// Brackets are stripped so the current scheduler is listed by name, in node order:
			// "noop [cfq] deadline" gives noop, cfq, deadline.
			for (String scheduler : line.trim().split(" ")) {
				schedulers.add(scheduler.replace("[", "").replace("]", ""));
			}
		}
		return schedulers;
	}

	/**
	 * Returns the bracketed scheduler, or null when the node is missing or brackets none.
	 */
	public static String getIOScheduler() {
		String line = Helpers.readOneLine(MiscControlInterface.IO_SCHEDULER);
		if (line != null) {
			for (String scheduler : line.trim().split(" ")) {
				if (scheduler.startsWith("[") && scheduler.endsWith("]")) {
					return scheduler.substring(1, scheduler.length() - 1);
				}
			}
		}
		return null;
	}
}
