package com.eldato.XianMo_OL;

import android.graphics.Paint;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The wait indicator drawn over the game while a request takes long (or a screen asks for it):
 * a dimmed screen with a short text and a turning mark.
 */
public class LoadingIndicator {

	private volatile boolean showing;
	private volatile String text = "";
	private final Paint paint;

	LoadingIndicator() {
		paint = GameUtil.createPaint(Paint.Style.FILL);
		paint.setColor(0xffffffff);
	}

	public void show() {
		show("");
	}

	public void show(String text) {
		this.text = text == null ? "" : text;
		showing = true;
	}

	public void hide() {
		showing = false;
	}

	public boolean isShowing() {
		return showing;
	}

	void draw(GL10 gl) {
		if (!showing)
			return;
		int w = Graphics.getScreenWidth();
		int h = Graphics.getScreenHeight();
		Graphics.getInstance(gl).fillRect(gl, 0, 0, w, h, 0x80000000);
		// a square that moves round a small circle, one step each frame
		double angle = (CityScene.frameCounter % 12) * Math.PI / 6;
		int x = w / 2 + (int) (20 * Math.cos(angle));
		int y = h / 2 + (int) (20 * Math.sin(angle));
		Graphics.getInstance(gl).fillRect(gl, x - 5, y - 5, 10, 10, 0xffffffff);
		Graphics.getInstance(gl).drawString(gl, text, w / 2, h / 2 + 40, 17, paint);
	}
}
