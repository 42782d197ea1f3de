package com.eldato.engine.graphics;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

/**
 * A picture that draws on GL10: a Bitmap that becomes a texture on its first draw (padded to
 * power-of-two sides, as GL ES 1.0 needs). Positions take an anchor (Graphics.LEFT, HCENTER,
 * RIGHT with TOP, VCENTER, BOTTOM; 20 is top left, 3 the centre).
 */
public class Image {

	/** Linear filtering (smooth) or nearest (sharp) for the next draws. */
	static boolean smoothing = true;
	/** When on, a draw whose box lies wholly outside the screen is skipped. */
	static boolean clipping = true;

	Bitmap bitmap;
	int width;
	int height;
	int textureWidth;
	int textureHeight;
	int textureId;
	/** The GL that the texture belongs to (a new GL context needs a new upload). */
	GL10 textureGl;
	/** The ImageLoader group that releases it, -1 for none. */
	int group = -1;
	String path;

	public Image(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
	}

	public static void setSmoothing(boolean on) {
		smoothing = on;
	}

	public static void setFiltering(boolean on) {
		smoothing = on;
	}

	public static void setClipping(boolean on) {
		clipping = on;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	static int pow2(int v) {
		int p = 1;
		while (p < v) {
			p <<= 1;
		}
		return p;
	}

	/** Binds the texture on gl, uploading the bitmap first when gl doesn't have it yet. false when there is nothing to draw. */
	boolean bind(GL10 gl) {
		if (gl == null) {
			return false;
		}
		if (textureId == 0 || textureGl != gl) {
			if (bitmap == null || bitmap.isRecycled() || width <= 0 || height <= 0) {
				return false;
			}
			textureWidth = pow2(width);
			textureHeight = pow2(height);
			Bitmap padded = bitmap;
			if (textureWidth != width || textureHeight != height || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
				padded = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
				// copied pixel by pixel: a canvas can't draw every config (RGB_565 photos) on every host
				int w = Math.min(bitmap.getWidth(), textureWidth);
				int h = Math.min(bitmap.getHeight(), textureHeight);
				int[] colors = new int[w * h];
				bitmap.getPixels(colors, 0, w, 0, 0, w, h);
				padded.setPixels(colors, 0, w, 0, 0, w, h);
			}
			ByteBuffer pixels = ByteBuffer.allocateDirect(textureWidth * textureHeight * 4).order(ByteOrder.nativeOrder());
			padded.copyPixelsToBuffer(pixels);
			pixels.position(0);
			int[] ids = new int[1];
			gl.glGenTextures(1, ids, 0);
			textureId = ids[0];
			textureGl = gl;
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
			gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, textureWidth, textureHeight, 0, GL10.GL_RGBA,
					GL10.GL_UNSIGNED_BYTE, pixels);
			if (padded != bitmap) {
				padded.recycle();
			}
		} else {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		}
		float filter = smoothing ? GL10.GL_LINEAR : GL10.GL_NEAREST;
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, filter);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, filter);
		return true;
	}

	/** Draws the whole picture with its anchor at (x, y). */
	public void draw(GL10 gl, int x, int y, int anchor) {
		Graphics.get(gl).drawImage(gl, this, 0, 0, width, height, Graphics.TRANS_NONE, x, y, anchor, 255, 1.0, 1.0, 0);
	}

	public void drawAt(GL10 gl, int x, int y, int anchor) {
		draw(gl, x, y, anchor);
	}

	/** Draws the picture with alpha (0..255), scaled by sx and sy around its anchor point. */
	public void drawScaled(GL10 gl, int x, int y, int anchor, int alpha, double sx, double sy) {
		Graphics.get(gl).drawImage(gl, this, 0, 0, width, height, Graphics.TRANS_NONE, x, y, anchor, alpha, sx, sy, 0);
	}

	public void drawAlpha(GL10 gl, int x, int y, int anchor, int alpha, double sx, double sy) {
		drawScaled(gl, x, y, anchor, alpha, sx, sy);
	}

	public void drawFaded(GL10 gl, int x, int y, int anchor, int alpha, double sx, double sy) {
		drawScaled(gl, x, y, anchor, alpha, sx, sy);
	}

	public void drawWithAlpha(GL10 gl, int x, int y, int anchor, int alpha, double sx, double sy) {
		drawScaled(gl, x, y, anchor, alpha, sx, sy);
	}

	public void draw(GL10 gl, int x, int y, int anchor, int alpha, double sx, double sy) {
		drawScaled(gl, x, y, anchor, alpha, sx, sy);
	}

	/** Draws the part (sx, sy, sw, sh) turned by transform, anchored at (x, y), at alpha, scaled by (scaleX, scaleY). */
	public void draw(GL10 gl, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor, int alpha,
			double scaleX, double scaleY) {
		Graphics.get(gl).drawImage(gl, this, sx, sy, sw, sh, transform, x, y, anchor, alpha, scaleX, scaleY, 0);
	}

	public void drawScaled(GL10 gl, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor, int alpha,
			double scaleX, double scaleY) {
		draw(gl, sx, sy, sw, sh, transform, x, y, anchor, alpha, scaleX, scaleY);
	}

	/**
	 * Draws the part (sx, sy, sw, sh) turned by transform (Graphics.TRANS_*) with its anchor at
	 * (x, y), alpha 0..255, scaled by (scaleX, scaleY) around the anchor point.
	 */
	public void drawRegion(GL10 gl, int sx, int sy, int sw, int sh, int transform, int x, int y, int anchor, int alpha,
			double scaleX, double scaleY) {
		Graphics.get(gl).drawImage(gl, this, sx, sy, sw, sh, transform, x, y, anchor, alpha, scaleX, scaleY, 0);
	}

	/** Frees the texture (the bitmap stays, so a later draw makes it again). */
	public void release(GL10 gl) {
		if (textureId != 0 && gl != null && gl == textureGl) {
			gl.glDeleteTextures(1, new int[] { textureId }, 0);
		}
		textureId = 0;
		textureGl = null;
	}

	/** Frees the texture on the GL it was made on and drops the bitmap. */
	void dispose() {
		release(textureGl);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		bitmap = null;
	}
}
