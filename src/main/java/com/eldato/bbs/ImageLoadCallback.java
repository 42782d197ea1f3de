package com.eldato.bbs;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/**
 * Carries a downloaded image back to the main thread and gives it to the ImageCallback. A failed
 * download (null) is not handed on.
 */
class ImageLoadCallback {
	final ImageLoader loader;
	final ImageCallback imageCallback;
	final ImageView view;
	final String url;

	ImageLoadCallback(ImageLoader loader, ImageCallback imageCallback, ImageView view, String url) {
		this.loader = loader;
		this.imageCallback = imageCallback;
		this.view = view;
		this.url = url;
	}

	void onLoaded(final Drawable drawable) {
		if (drawable == null || imageCallback == null)
			return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				imageCallback.applyDrawable(drawable, view, url);
			}
		});
	}
}
