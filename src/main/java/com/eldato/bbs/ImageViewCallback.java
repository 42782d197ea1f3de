/*
 * ImageCallback that puts each delivered drawable straight onto the ImageView passed with it.
 */
package com.eldato.bbs;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

class ImageViewCallback implements ImageCallback {

	ImageViewCallback(CheckView checkView1) {
		checkView = checkView1;
	}

	public void applyDrawable(Drawable drawable, ImageView imageView, String s) {
		imageView.setImageDrawable(drawable);
	}

	final CheckView checkView;
}
