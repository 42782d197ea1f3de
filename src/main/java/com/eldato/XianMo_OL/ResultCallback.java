package com.eldato.XianMo_OL;

/**
 * Reports the end of a download once: the task id, status 0 with the key (a name or a file) and the
 * bytes, or status 1 with the reason and null.
 */
public interface ResultCallback {
    public void onResult(int act, int result, String note, byte[] data);
}
