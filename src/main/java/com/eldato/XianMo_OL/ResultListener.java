/*
 * Callback carrying an event code, message, success flag and long value.
 */
package com.eldato.XianMo_OL;

public interface ResultListener {
    void onEvent(int eventCode, String message, boolean success, long value);
}
