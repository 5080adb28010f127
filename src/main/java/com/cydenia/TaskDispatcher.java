package com.cydenia;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks one after another on a single thread.
 */
public final class TaskDispatcher {

	private static final TaskDispatcher instance = new TaskDispatcher();

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static TaskDispatcher getInstance() {
		return instance;
	}

	public void dispatch(Runnable task) {
		executor.execute(task);
	}
}
