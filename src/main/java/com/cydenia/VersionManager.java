package com.cydenia;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The script versions the ad service offered, in the order given, each with its URL and state:
 * new, loaded, or blacklisted once it failed to load.
 */
public final class VersionManager {

	public static final int STATE_NEW = 0;
	public static final int STATE_LOADED = 1;
	public static final int STATE_BLACKLISTED = 2;

	private static final VersionManager instance = new VersionManager();

	private final LinkedHashMap<String, String> urls = new LinkedHashMap<String, String>();
	private final LinkedHashMap<String, Integer> states = new LinkedHashMap<String, Integer>();

	public static VersionManager getInstance() {
		return instance;
	}

	public synchronized void update(String ver, String url) {
		urls.put(ver, url);
		if (!states.containsKey(ver)) {
			states.put(ver, STATE_NEW);
		}
	}

	/**
	 * Marks the newest version loaded, or blacklisted when it failed to load.
	 */
	public synchronized void setLoadResult(boolean loaded) {
		if (!urls.isEmpty()) {
			String newest = new ArrayList<String>(urls.keySet()).get(urls.size() - 1);
			states.put(newest, loaded ? STATE_LOADED : STATE_BLACKLISTED);
		}
	}

	public synchronized JSONArray getVersionList() {
		JSONArray list = new JSONArray();
		for (Map.Entry<String, Integer> version : states.entrySet()) {
			list.put(new JSONArray().put(version.getKey()).put(version.getValue()));
		}
		return list;
	}

	public synchronized String getVersionUrl(String ver) {
		return urls.get(ver);
	}

	public synchronized int getVersionState(String ver) {
		Integer state = states.get(ver);
		return state == null ? STATE_NEW : state;
	}

	public synchronized boolean isAllowed(String ver) {
		return getVersionState(ver) != STATE_BLACKLISTED;
	}
}
