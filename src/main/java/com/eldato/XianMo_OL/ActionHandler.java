package com.eldato.XianMo_OL;

/**
 * Passes the player's counted actions (type and amount, e.g. type 8 for gold spent) on to the
 * callback that is waiting for them, if any.
 */
public class ActionHandler {
	public static ActionHandler instance;
	public ActionCallback callback;

	public static void report(int type, int amount) {
		if (instance != null && instance.callback != null) {
			instance.callback.onCallback(type, String.valueOf(amount));
		}
	}
}
