package com.eldato.XianMo_OL;

import java.util.TimerTask;

/**
 * Ends an in-memory download that is still reading when its time is up: closing the stream makes
 * the pending read fail, and the task reports that failure.
 */
class TimeoutTask extends TimerTask {
	final DownloadManager manager;
	final ByteDownloadTask task;

	TimeoutTask(DownloadManager manager, ByteDownloadTask task) {
		this.manager = manager;
		this.task = task;
	}

	@Override
	public void run() {
		try {
			if (task.input != null) {
				task.input.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
