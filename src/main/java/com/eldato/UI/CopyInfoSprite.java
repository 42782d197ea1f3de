/*
 * Draws the panel's infoLines as one texture that is cached in panel.infoTexture and reused on
 * every frame. The texture is built lazily, so CopyListSprite and NetworkResponseListener3 first
 * refresh the info and then release and null infoTexture, which forces the next draw to rebuild
 * it.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class CopyInfoSprite extends Widget {

	final ElitePanel panel;
	int width;
	int height;

	public CopyInfoSprite(ElitePanel elitepanel, Context context, int width, int height) {
		super(context);
		panel = elitepanel;
		this.width = width;
		this.height = height;
		setSize(width, height);
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		int x = getScreenX();
		int y = getScreenY();
		// Builds the texture only when there are lines and no cached texture, so a change to
		// infoLines shows only after infoTexture is nulled.
		if (panel.infoLines != null && panel.infoTexture == null) {
			Bitmap bitmap = Bitmap.createBitmap(width,
					height, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			ElitePanel.paint.setColor(panel.infoColor);
			int dy = 0;
			for (int i = 0; i < panel.infoLines.length; i++) {
				// Each baseline sits one font height below the running offset, and the offset
				// grows by font height plus lineGap. For example, with font height 20 and lineGap
				// 4 the baselines are at 20, 44 and 68.
				canvas.drawText(panel.infoLines[i], 0.0F, GameUtil.getFontHeight(ElitePanel.paint)
						+ dy, ElitePanel.paint);
				dy += GameUtil.getFontHeight(ElitePanel.paint) + panel.lineGap;
			}

			panel.infoTexture = Graphics.createTexture(bitmap);
		}
		if (panel.infoTexture != null) {
			panel.infoTexture.draw(gl, x, y, 20);
		}
	}

	@Override
	public void release() {
	}
}
