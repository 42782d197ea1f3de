package com.eldato.bbs;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;

/**
 * Fetches one image for ImageLoader.load off the main thread, keeps it in the loader's cache and
 * hands it to the callback.
 */
class ImageDownloadThread extends Thread {
	final ImageLoader loader;
	final String url;
	final ImageLoadCallback callback;

	ImageDownloadThread(ImageLoader loader, String url, ImageLoadCallback callback) {
		this.loader = loader;
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		Drawable drawable = ImageLoader.loadCachedDrawable(loader.context, url, loader.listener);
		if (drawable != null) {
			synchronized (loader.cache) {
				loader.cache.put(url, new SoftReference(drawable));
			}
		}
		callback.onLoaded(drawable);
	}
}
