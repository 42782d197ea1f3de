/*
 * Draws the names of every city except panel.currentCity as underlined text, three per row, baked
 * once into panel.cityTexture. While baking it fills panel.cityRects in drawing order with each
 * name's screen hit area, padded by 8 pixels on every side. The count passed in sets both the grid
 * height and the cityRects length, so it is expected to equal the number of cities other than the
 * current one.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.eldato.XianMo_OL.CityData;
import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class CopyNameSprite extends Widget {

	final ElitePanel panel;
	int count;
	int height;
	int width;

	public CopyNameSprite(ElitePanel elitepanel, Context context, int width, int count) {
		super(context);
		panel = elitepanel;
		this.count = count;
		int line = 0;
		if (count > 0) {
			// Rows round up, so 7 names give 7/3+1 = 3 rows and 6 names give 2.
			line = count % 3 != 0 ? ((count / 3 + 1)) : (count / 3);
		}
		this.width = width;
		// No gap follows the last row: 3 rows with rowGap 10 and font height 20 give 3*30-10 = 80.
		// Zero rows give height 0.
		this.height = line > 0 ? line
				* (elitepanel.rowGap + GameUtil.getFontHeight(ElitePanel.paint)) -
				elitepanel.rowGap : 0;
		setSize(this.width, this.height);
	}

	@Override
	public void close() {
	}

	@Override
	public void draw(GL10 gl) {
		int x = getScreenX();
		int y = getScreenY();
		if (panel.cityTexture == null) {
			// Render the other cities' names, underlined, three per row, and record their hit areas
			panel.cityRects = new int[count][];
			// Android cannot create a zero-height bitmap, so the texture stays null and every
			// later draw repeats this step.
			if (height <= 0) {
				return;
			}
			Bitmap bitmap = Bitmap.createBitmap(width,
					height, Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(bitmap);
			if (panel.cityIds != null) {
				int index = 0;
				for (int i = 0; i < panel.cityIds.length; i++) {
					if (panel.cityIds[i] == panel.currentCity) {
						continue;
					}
					// The position uses index, which counts only the names drawn. The fifth other
					// city, at index 4, goes to column 1, row 1.
					int dx = index % 3 * panel.columnWidth;
					int dy = index / 3
							* (panel.rowGap + GameUtil.getFontHeight(ElitePanel.paint)) -
							2;
					ElitePanel.paint.setColor(-791759);
					String name = CityData.getCityName(panel.cityIds[i]);
					canvas.drawText(name, dx, GameUtil.getFontHeight(ElitePanel.paint) + dy -
							2, ElitePanel.paint);
					canvas.drawLine(dx,
							GameUtil.getFontHeight(ElitePanel.paint) + dy + 1, GameUtil
									.getTextWidth(ElitePanel.paint, name) + dx,
							GameUtil.getFontHeight(ElitePanel.paint) + dy + 1, ElitePanel.paint);
					// Hit areas use the screen position at baking time and are only rebuilt when
					// cityTexture is null again. A name 60 pixels wide yields a rectangle 76 wide.
					panel.cityRects[index] = (new int[] { x - 8 + dx, y -
							8 + dy, GameUtil.getTextWidth(ElitePanel.paint, name) + 16,
							GameUtil.getFontHeight(ElitePanel.paint) + 16 });
					index++;
				}
			}

			panel.cityTexture = Graphics.createTexture(bitmap);
		}
		if (panel.cityTexture != null) {
			panel.cityTexture.draw(gl, x, y, 20);
		}
	}

	@Override
	public void release() {
	}
}
