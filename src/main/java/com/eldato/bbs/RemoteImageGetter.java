package com.eldato.bbs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Gives Html the images of a reply: a loaded one as it is, else a small grey box while the
 * download runs.
 */
class RemoteImageGetter implements Html.ImageGetter {
	final XianmoBBSContentActivity activity;
	final TextView view;
	final ReplyImageGetterFactory factory;

	RemoteImageGetter(XianmoBBSContentActivity activity, TextView view, ReplyImageGetterFactory factory) {
		this.activity = activity;
		this.view = view;
		this.factory = factory;
	}

	public Drawable getDrawable(String source) {
		Drawable drawable = ImageLoader2.getLoader(activity).get(source);
		if (drawable != null)
			return drawable;
		factory.request(source);
		Drawable placeholder = new ColorDrawable(Color.GRAY);
		int size = (int) (view.getTextSize() * 2);
		placeholder.setBounds(0, 0, size, size);
		return placeholder;
	}
}
