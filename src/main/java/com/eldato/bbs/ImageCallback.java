package com.eldato.bbs;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Gets an image that ImageLoader.load fetched in the background, with the view it was asked for
 * and its url.
 */
interface ImageCallback {
	void applyDrawable(Drawable drawable, ImageView imageView, String url);
}
