package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * A photo shown whole over the photo screen, centred; a tap anywhere closes it.
 */
class PhotoSelectPanel extends Widget {
	final FlowerPhotoScreen owner;
	final String fileName;
	private Image image;

	PhotoSelectPanel(FlowerPhotoScreen owner, Context context, Bitmap bitmap, String fileName) {
		super(context);
		this.owner = owner;
		this.fileName = fileName;
		if (bitmap != null && !bitmap.isRecycled()) {
			image = Graphics.createImage(bitmap);
		}
		setPosition(0, 0);
		setSize(owner.screenWidth, owner.screenHeight);
	}

	@Override
	public void draw(GL10 gl) {
		if (image != null) {
			image.draw(gl, owner.screenWidth / 2, owner.screenHeight / 2, 3);
		}
	}

	/**
	 * Takes every touch while shown; the release closes the panel.
	 */
	@Override
	public boolean onTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && owner.photoSelect == this) {
			release();
			owner.photoSelect = null;
		}
		return true;
	}

	@Override
	public void release() {
		image = null;
	}
}
