package com.eldato.XianMo_OL;

import java.util.TimerTask;

/**
 * Watches a file download: each tick checks that a chunk was written since the last one, and a
 * download that made no progress for a whole period is retried.
 */
class ProgressTimer extends TimerTask {
	final DownloadManager manager;
	final FileDownloader downloader;
	private volatile boolean progressed;

	ProgressTimer(DownloadManager manager, FileDownloader downloader) {
		this.manager = manager;
		this.downloader = downloader;
	}

	void markProgress() {
		progressed = true;
	}

	@Override
	public void run() {
		if (progressed) {
			progressed = false;
		} else {
			cancel();
			downloader.retry();
		}
	}
}
