package com.cydenia;

import com.cydenia.request.HeaderUtil;
import com.cydenia.request.RequestListener;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Runs requests, each on a thread of its own, as long as the work list has room; the others wait,
 * in order, as long as the wait list has room.
 */
public final class NetworkManager {

	private static final NetworkManager instance = new NetworkManager();

	private final ArrayList<HeaderUtil> workList = new ArrayList<HeaderUtil>();
	private final LinkedList<HeaderUtil> waitList = new LinkedList<HeaderUtil>();
	private int workListMaxSize = 5;
	private int waitListMaxSize = 50;

	public static NetworkManager getInstance() {
		return instance;
	}

	/**
	 * Returns false when the request can neither run nor wait.
	 */
	public synchronized boolean add(HeaderUtil request) {
		if (workList.size() < workListMaxSize) {
			start(request);
		} else if (waitList.size() < waitListMaxSize) {
			waitList.add(request);
		} else {
			return false;
		}
		return true;
	}

	public synchronized boolean setWorkListMaxSize(int size) {
		if (size < 1) {
			return false;
		}
		workListMaxSize = size;
		return true;
	}

	public synchronized boolean setWaitListMaxSize(int size) {
		if (size < 1) {
			return false;
		}
		waitListMaxSize = size;
		return true;
	}

	private void start(final HeaderUtil request) {
		workList.add(request);
		request.setListener(new RequestListener() {
			@Override
			public void onSuccess() {
				finished(request);
			}

			@Override
			public void onFailure() {
				finished(request);
			}
		});
		new Thread(request).start();
	}

	private synchronized void finished(HeaderUtil request) {
		workList.remove(request);
		while (workList.size() < workListMaxSize && !waitList.isEmpty()) {
			start(waitList.poll());
		}
	}
}
