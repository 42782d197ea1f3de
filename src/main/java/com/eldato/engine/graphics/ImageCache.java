package com.eldato.engine.graphics;

import android.content.Context;
import android.util.Log;

import com.eldato.engine.GameUtil;

import java.util.Map;

/**
 * The picture cache's switches: whether loaded pictures are kept (low-memory devices keep none
 * beyond the screen that uses them), and clearing a loader's map.
 */
public final class ImageCache {

	private static final String TAG = "ImageCache";

	private static ImageCache instance;

	private ImageCache() {
	}

	/** Opens the cache for the game's context (the engine reads its files through it). */
	public static void init(Context context) {
		if (context != null && GameUtil.getContext() == null) {
			GameUtil.setContext(context);
		}
		instance = new ImageCache();
	}

	public static ImageCache getInstance() {
		return instance;
	}

	/** Whether pictures stay loaded after their screen closes (low-memory devices: off, which frees them at once). */
	public static void setCacheEnabled(boolean on) {
		if (!on) {
			ImageLoader.releaseAll();
		}
	}

	/** Frees every picture of a loader (its map, or the loader itself). */
	public static void clear(Object loaderOrMap) {
		if (loaderOrMap instanceof ImageLoader || loaderOrMap == ImageLoader.getImageMap()) {
			ImageLoader.releaseAll();
		} else if (loaderOrMap instanceof Map) {
			((Map<?, ?>) loaderOrMap).clear();
		}
	}

	/** Frees every picture of a group (as ImageLoader.releaseGroup). */
	public void releaseGroup(int group) {
		ImageLoader.releaseGroup(group);
	}

	/** Frees one picture (its texture on the GL thread's next flush). */
	public void release(Image img) {
		if (img == null) {
			return;
		}
		synchronized (ImageLoader.images) {
			ImageLoader.images.values().remove(img);
			ImageLoader.registered.remove(img);
			ImageLoader.sharedGroups.remove(img);
			if (!ImageLoader.pending.contains(img)) {
				ImageLoader.pending.add(img);
			}
		}
	}

	/**
	 * Closes the cache: every picture is freed. The cache stays open for the pictures loaded after
	 * (the city closes it when a shop opens over it, and the screens go on freeing theirs through it).
	 */
	public void close() {
		ImageLoader.releaseAll();
		Log.d(TAG, "closed");
	}
}
