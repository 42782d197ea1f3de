package com.eldato.bbs;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;

/**
 * The forum screens' helper for short messages and for the images inside posts. The images are
 * kept per screen by url; once one arrives, a content screen redraws its replies.
 */
final class ImageLoader2 implements ProgressListener {
	private static final HashMap loaders = new HashMap();

	private final Context context;
	private final HashMap images = new HashMap();

	private ImageLoader2(Context context) {
		this.context = context;
	}

	static ImageLoader2 create(Context context) {
		return new ImageLoader2(context);
	}

	/**
	 * The loader that keeps the images of this screen.
	 */
	static synchronized ImageLoader2 getLoader(Context context) {
		for (Iterator it = loaders.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			if (key instanceof Activity && ((Activity) key).isFinishing())
				it.remove();
		}
		ImageLoader2 loader = (ImageLoader2) loaders.get(context);
		if (loader == null) {
			loader = new ImageLoader2(context);
			loaders.put(context, loader);
		}
		return loader;
	}

	void show(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The image of this url when it has been loaded, else null.
	 */
	synchronized Drawable get(String url) {
		return (Drawable) images.get(url);
	}

	/**
	 * Loads the image (blocking: call it off the main thread) and keeps it.
	 */
	void load(String url) {
		Drawable drawable = ImageLoader.loadCachedDrawable(context, url, this);
		if (drawable == null)
			return;
		synchronized (this) {
			images.put(url, drawable);
		}
		if (context instanceof XianmoBBSContentActivity)
			((XianmoBBSContentActivity) context).onImageLoaded();
	}

	public void onProgress(int code, String text) {
	}
}
