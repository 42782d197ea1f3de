/*
 * Downloads url to savePath on its own thread and resumes from whatever bytes the file already
 * holds. It reports through listener.onCallback: code 0 gives the total size, 1 the bytes written,
 * 2 completion and 4 a reconnect message. Any bad status or exception raises the manager's shared
 * retryCount, sleeps retryDelay milliseconds and calls retry. While the body streams, a
 * ProgressTimer ticks every 5 seconds and markProgress is called on it for each chunk.
 */
package com.eldato.XianMo_OL;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

class FileDownloader extends Thread {
    Timer timer;
    ProgressTimer progressTimer;
    SkillDataSource
            listener;
    String savePath;
    InputStream input;
    RandomAccessFile output;
    final DownloadManager manager;
    /**
     * run calls this after a failure. It closes input, cancels both timers, then hands the same
     * url, savePath and listener back to the manager for another attempt.
     */
    public void retry() {
        try {
            if (input != null)
            {
                input.close();
            }
        } catch (Exception e) {
            Log.d("Downloader", e.getMessage());
            e.printStackTrace();
        }
        // timer and progressTimer are created together, so checking one covers both; they exist
        // only once streaming has begun.
        if (progressTimer != null) {
            progressTimer.cancel();
            timer.cancel();
        }
        Log.d("Downloader", "重启下载");
        manager.startDownload(url, savePath, listener);
    }
    @Override
    public void run() {
        try {
            // This keeps everything up to and including the last slash, e.g.
            // "/sdcard/game/data.bin" gives "/sdcard/game/", so missing parent directories are
            // made before the file.
            String dirPath = savePath.substring(0, savePath.lastIndexOf("/") + 1);
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File saveFile = new File(savePath);
            if (!saveFile.exists()) {
                saveFile.createNewFile();
                Log.d("Downloader", "创建文件 " + savePath);
            }
            long downloadedLen = saveFile.length();
            Log.d("Downloader", "已下载文件长度 : " + downloadedLen);

            HttpURLConnection con = (HttpURLConnection)
            (new URL(url)).openConnection();
            con.setRequestProperty("User-Agent", "NetFox");
            // Requesting the full range makes getContentLength give the whole file length for
            // either 200 or 206, which is then compared with the local length.
            con.setRequestProperty("RANGE", "bytes=0-");
            int responseCode = con.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_PARTIAL && responseCode != HttpURLConnection.HTTP_OK) {
                Log.d("Downloader", "请求失败，状态码 " + responseCode);
                manager.retryCount++;
                // retryDelay is in milliseconds, so 5000 shows as 5 seconds; the listener's
                // message ends with the raw millisecond value after a comma.
                String message2 = (manager.retryDelay / 1000) + "秒后第" + manager.retryCount + "次重连";
                listener.onCallback(4, "第" + manager.retryCount + "次重连或按“返回键”退出,"+manager.retryDelay);
                Log.v("Downloader", message2);
                try {
                    Thread.sleep(manager.retryDelay);
                } catch(Exception e) {e.printStackTrace();}
                // Once retry returns, control falls through to finally and this attempt does not
                // continue.
                retry();
            }
            else {
                int contentLen = con.getContentLength();
                Log.d("Downloader", "来自网络的文件总长度 " + contentLen);
                if (downloadedLen == contentLen) {
                    listener.onCallback(2, "完整文件已存在");
                    Log.d("Downloader", "完整文件已存在");
                } else {
                    // 从已下载的位置续传
                    con.disconnect();
                    // A local file longer than the remote one cannot be resumed, e.g. 1200 bytes
                    // against 1000, so it is emptied and fetched from offset 0; an unknown length
                    // of -1 skips this.
                    if (contentLen >= 0 && downloadedLen > contentLen) {
                        RandomAccessFile trunc = new RandomAccessFile(savePath, "rw");
                        trunc.setLength(0);
                        trunc.close();
                        downloadedLen = 0;
                    }
                    con = (HttpURLConnection) (new URL(url)).openConnection();
                    con.setRequestProperty("User-Agent", "NetFox");
                    con.setRequestProperty("RANGE", "bytes=" + downloadedLen + "-");
                    responseCode = con.getResponseCode();
                    if (responseCode != HttpURLConnection.HTTP_PARTIAL && responseCode != HttpURLConnection.HTTP_OK) {
                        Log.d("Downloader", "请求失败，状态码 " + responseCode);

                        manager.retryCount++;
                        String message2 = (manager.retryDelay / 1000) + "秒后第" + manager.retryCount + "次重连";
                        listener.onCallback(4, "第" + manager.retryCount + "次重连或按“返回键”退出,"+manager.retryDelay);
                        Log.v("Downloader", message2);
                        try {
                            Thread.sleep(manager.retryDelay);
                        } catch(Exception e) {e.printStackTrace();}
                        retry();
                    }
                    else
                    {
                        // For a 206 reply this is only the remaining part, e.g. 700 for a
                        // 1000-byte file resumed at 300, so the total below adds the offset back:
                        // 700 + 300 = 1000.
                        contentLen = con.getContentLength();
                        Log.d("Downloader", "需下载文件长度 : " + contentLen);
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            // 200 carries the whole file, so it is written from the start.
                            downloadedLen = 0;
                        }

                        input = con.getInputStream();
                        output = new RandomAccessFile(savePath, "rw");
                        // For a partial response writing starts after the existing bytes, so
                        // earlier data is never overwritten.
                        output.seek(downloadedLen);

                        long totalSize = (contentLen + downloadedLen);
                        Log.d("Downloader", "文件总长度 : " + totalSize);
                        listener.onCallback(0, totalSize + "");
                        byte[] buf = new byte[1024 * 1024];

                        listener.onCallback(1, downloadedLen + "");

                        timer = new Timer();
                        progressTimer = new ProgressTimer(manager,this);
                        // The first tick comes after 5 seconds and then every 5 seconds until the
                        // stream ends.
                        timer.scheduleAtFixedRate(progressTimer,5000,5000);
                        while (true) {
                            int len;
                            if ((len = input.read(buf)) != -1) {
                                output.write(buf, 0, len);
                                downloadedLen += len;
                                progressTimer.markProgress();
                                listener.onCallback(1, downloadedLen + "");
                            } else {
                                progressTimer.cancel();
                                timer.cancel();
                                listener.onCallback(2, "下载完成");
                                Log.d("Downloader", "下载完成，文件长度：" + saveFile.length());
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // retryCount is kept on the manager and is not reset in this class, so the attempt
            // number shown keeps rising across restarts.
            manager.retryCount++;
            String message2 = (manager.retryDelay / 1000) + "秒后第" + manager.retryCount + "次重连";
            listener.onCallback(4, "第" + manager.retryCount + "次重连或按“返回键”退出,"+manager.retryDelay);
            Log.v("Downloader", message2);
            try {
                Thread.sleep(manager.retryDelay);
            } catch(Exception ex) {ex.printStackTrace();}
            retry();
        } finally {
            // This closes this attempt's input and output, including after retry has already asked
            // the manager for a new attempt.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * run reads this field, so it must be assigned before start; the constructor sets only the
     * manager and clears the streams.
     */
    String url;
    FileDownloader(DownloadManager parent) {
        super();
        input = null;
        output = null;
        manager = parent;
    }
}
