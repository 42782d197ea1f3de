/*
 * Callback contract: receives an integer id and a string parameter.
 */
package com.eldato.XianMo_OL;

public interface ActionCallback {
    public void onCallback(int id, String param);
}
