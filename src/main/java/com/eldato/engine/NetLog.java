package com.eldato.engine;

/** The network log switch, set from the debug menu. */
public final class NetLog {

	static boolean enabled;

	private NetLog() {
	}

	public static void setEnabled(boolean on) {
		enabled = on;
	}
}
