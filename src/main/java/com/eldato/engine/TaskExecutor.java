package com.eldato.engine;

import java.util.ArrayList;

/**
 * Runs tasks on the GL thread: execute queues a task from any thread, and the next draw
 * (Graphics.get) runs the queued ones, in order.
 */
public final class TaskExecutor {

	private static final ArrayList<Runnable> queue = new ArrayList<Runnable>();

	private TaskExecutor() {
	}

	public static void execute(Runnable task) {
		if (task != null) {
			synchronized (queue) {
				queue.add(task);
			}
		}
	}

	/** Runs the queued tasks (called on the GL thread). */
	public static void runPending() {
		Runnable[] tasks;
		synchronized (queue) {
			if (queue.isEmpty()) {
				return;
			}
			tasks = queue.toArray(new Runnable[0]);
			queue.clear();
		}
		for (Runnable t : tasks) {
			t.run();
		}
	}
}
