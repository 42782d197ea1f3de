package com.igexin.slavesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.igexin.sdk.Tag;

import java.util.HashSet;
import java.util.Set;

/**
 * STAND-IN for the push SDK (outside code that can't be had here): the tag setter, with the
 * members that the game's code calls. setTag keeps the device's tags in the app's preferences and
 * answers as the push SDK does: 0 set, 20001 too many tags, 20002 too soon after the last call,
 * 20003 a tag repeated, 20004 the push service is not running.
 */
public class MessageManager {
	static final int MAX_TAGS = 200;
	static final long MIN_INTERVAL_MS = 1000L;

	private static MessageManager instance;
	private long lastSetMillis;

	public static synchronized MessageManager getInstance() {
		if (instance == null)
			instance = new MessageManager();
		return instance;
	}

	public synchronized int setTag(Context context, Tag[] tags) {
		if (com.igexin.sdk.SdkMainService.u() == null)
			return 20004;
		if (tags == null || tags.length > MAX_TAGS)
			return 20001;
		long now = System.currentTimeMillis();
		if (lastSetMillis != 0 && now - lastSetMillis < MIN_INTERVAL_MS)
			return 20002;
		Set<String> names = new HashSet<String>();
		for (Tag t : tags) {
			if (t == null || t.getName() == null || !names.add(t.getName()))
				return 20003;
		}
		lastSetMillis = now;
		SharedPreferences prefs = context.getSharedPreferences("push_stand_in", 0);
		prefs.edit().putStringSet("tags", names).commit();
		return 0;
	}
}
