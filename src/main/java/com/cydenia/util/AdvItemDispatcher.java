package com.cydenia.util;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hands items to the observers registered under a key, such as an ad slot's token.
 */
public final class AdvItemDispatcher {

	public interface Observer {
		void update(String key, Object args);
	}

	private static final AdvItemDispatcher instance = new AdvItemDispatcher();

	private final HashMap<String, ArrayList<Observer>> observers = new HashMap<String, ArrayList<Observer>>();

	public static AdvItemDispatcher getInstance() {
		return instance;
	}

	public synchronized void register(String key, Observer observer) {
		ArrayList<Observer> list = observers.get(key);
		if (list == null) {
			list = new ArrayList<Observer>();
			observers.put(key, list);
		}
		list.add(observer);
	}

	public synchronized void unregister(String key, Observer observer) {
		ArrayList<Observer> list = observers.get(key);
		if (list != null) {
			list.remove(observer);
		}
	}

	/**
	 * Calls each observer on a copy of the list, since one may unregister itself as it handles
	 * the item.
	 */
	public void dispatch(String key, Object args) {
		ArrayList<Observer> list;
		synchronized (this) {
			list = observers.containsKey(key) ? new ArrayList<Observer>(observers.get(key)) : new ArrayList<Observer>();
		}
		for (Observer observer : list) {
			observer.update(key, args);
		}
	}
}
