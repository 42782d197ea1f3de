package com.eldato.UI;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Brings a photo picked or taken outside the game (a Bitmap as the message's obj) to the photo
 * screen on the main thread.
 */
class PhotoScreenHandler extends Handler {
	final FlowerPhotoScreen owner;

	PhotoScreenHandler(FlowerPhotoScreen owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.obj instanceof Bitmap) {
			owner.setPhotoBitmap((Bitmap) msg.obj);
		}
	}
}
