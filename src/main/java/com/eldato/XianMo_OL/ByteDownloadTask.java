/*
 * Downloads the whole body of url into memory on its own thread and reports once through
 * resultCallback. Success reports code 0 with key and the bytes; a non-200 status or any exception
 * reports code 1 with a message and null bytes.
 */
package com.eldato.XianMo_OL;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

class ByteDownloadTask extends Thread {
    String key;
    Timer timeoutTimer;
    ResultCallback
            resultCallback;
    TimeoutTask timeoutTask;
    final DownloadManager manager;
    String url;
    int taskId;
    InputStream input;
    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection)
                    (new URL(url)).openConnection();
            connection.setRequestProperty("User-Agent", "NetFox");
            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                String errorMsg = "请求失败，状态码 " + responseCode;
                // This returns before the timeout timer exists, so there is nothing to cancel
                // here; finally still runs with input null.
                resultCallback.onResult(taskId, 1, errorMsg, (byte[]) null);
                return;
            }

            input = connection.getInputStream();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];

            int len;
            timeoutTimer = new Timer();
            timeoutTask = new TimeoutTask(manager,this);
            // The 30-second window starts only after the response headers arrive, so
            // openConnection and getResponseCode are outside it.
            timeoutTimer.schedule(timeoutTask, 30 * 1000L);
            while ((len = input.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }
            byte[] result = byteArrayOutputStream.toByteArray();
            timeoutTask.cancel();
            timeoutTimer.cancel();
            resultCallback.onResult(taskId, 0, key, result);
        } catch (Exception e) {
            e.printStackTrace();
            // This is null when the failure came before the body was opened.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }
            resultCallback.onResult(taskId, 1, e.toString(), (byte[]) null);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    ByteDownloadTask(DownloadManager parent) {
        super();
        input = null;
        manager = parent;
    }
}
