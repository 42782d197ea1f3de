package com.eldato.XianMo_OL;

/**
 * Starts downloads on their own threads: small files read whole into memory (download, reported
 * once through a ResultCallback) and large files written to disk with resume and retry
 * (startDownload, reported through the listener's events).
 */
public class DownloadManager {
    /**
     * Failed attempts of the file download so far, and the wait before the next one (ms).
     */
    public int retryCount;
    long retryDelay = 5000L;

    public DownloadManager() {
    }

    /**
     * Reads url into memory; the callback gets taskId, then status 0 with key and the bytes, or
     * status 1 with the reason.
     */
    public void download(int taskId, String key, String url, ResultCallback callback) {
        ByteDownloadTask task = new ByteDownloadTask(this);
        task.taskId = taskId;
        task.key = key;
        task.url = url;
        task.resultCallback = callback;
        task.start();
    }

    /**
     * Downloads url to savePath, resuming a partial file.
     */
    public void startDownload(String url, String savePath, SkillDataSource listener) {
        FileDownloader downloader = new FileDownloader(this);
        downloader.url = url;
        downloader.savePath = savePath;
        downloader.listener = listener;
        downloader.start();
    }
}
