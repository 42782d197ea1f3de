package com.eldato.engine;

/** The music switch that the saved settings restore at the start; it is MusicPlayer's. */
public final class NetLog {

	private NetLog() {
	}

	public static void setEnabled(boolean on) {
		MusicPlayer.setEnabled(on);
	}
}
