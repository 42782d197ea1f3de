package com.eldato.UI;

import android.os.Handler;
import android.os.Looper;

/**
 * The arena screen's handler on the main thread, for work that has to leave the network thread.
 */
class RankHandler extends Handler {
	final ArenaScreen screen;

	RankHandler(ArenaScreen screen) {
		super(Looper.getMainLooper());
		this.screen = screen;
	}
}
