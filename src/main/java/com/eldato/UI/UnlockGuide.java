package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GuideManager;

/**
 * The guide of function 11, started once the player enters the game with that function open: it
 * runs the function's tutorial through the guide manager.
 */
public class UnlockGuide {
	static final String logTag = UnlockGuide.class.getSimpleName() + " ";
	private static Context context;

	public static void init(Context owner) {
		context = owner;
	}

	/** Starts the tutorial; nothing happens before init. */
	public static void start() {
		if (context == null) {
			return;
		}
		DebugLog.verboseCall(logTag, "start", "开始功能11的引导");
		GuideManager.startGuide(11);
	}
}
