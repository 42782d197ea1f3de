/*
 * Draws a long value as bold text on a GL surface and flashes it when the value changes. setValue
 * stores the new value and re-measures the text. Each draw compares value with lastValue, the
 * value last shown steadily; while they differ, frames where CityScene.frameCounter % 6 == 1 are
 * drawn in colorUp or colorDown and each counts one flash. After frameLimit flashes the new value
 * becomes lastValue and the cached texture is dropped. Once a flash has been counted the text is
 * drawn directly each frame; otherwise it is rendered once into a bitmap texture and reused.
 */
package com.eldato.XianMo_OL;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

public class AnimatedNumber {
    public int width;
    public int height;
    private String text;
    private Paint paint;
    private int colorNormal;
    private int colorUp;
    private int colorDown;
    private int frameCount = 0;
    private int frameLimit = 6;
    private Image texture;
    private long value;
    private long lastValue;
    private boolean useLast;
    private int textWidth;
    private int textHeight;
    private int textSize = 15;
    private boolean useFormat;

    public AnimatedNumber(long value) {
        colorNormal = Color.WHITE;
        colorUp = Color.GREEN;
        colorDown = Color.RED;
        frameCount = 0;
        frameLimit = 6;
        this.value = value;
        lastValue = value;
        paint = GameUtil.createPaint();
        paint.setTextSize(textSize);
        paint.setColor(colorNormal);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        refreshText();
    }

    /**
     * Text follows value unless useLast is set, then lastValue; with useFormat false the plain
     * digits are replaced by CommonUtil.formatChineseNumberSimple. The measured width and height
     * size the bitmap built in draw.
     */
    public void refreshText() {
        long lastValue = value;
        if (useLast) {
            lastValue = this.lastValue;
        }
        text = "" + lastValue;
        if (!useFormat) {
            text = CommonUtil.formatChineseNumberSimple(lastValue);
        }
        textWidth = GameUtil.measureText(paint, text);
        textHeight = GameUtil.measureHeight(paint);
    }

    public void setTextSize(int textSize) {
        // paint receives the new size before the sizes are measured here.
        this.textSize = textSize;
        paint.setTextSize(textSize);
        refreshText();
    }

    public void setValue(long value) {
        this.value = value;
        refreshText();
    }

    public void draw(GL10 gl, int x, int y, int z) {
        paint.setTextSize(textSize);
        int color = colorNormal;
        // Example: value goes from 100 to 150; each frame whose counter % 6 is 1 draws green and
        // counts, and on the sixth such frame frameCount reaches 6, lastValue becomes 150 and the
        // old texture is released so the next still frame rebuilds it. Before the first counted
        // frame frameCount is 0, so the old cached texture keeps showing.
        if (value != lastValue) {
            if (CityScene.frameCounter % 6 == 1) {
                frameCount++;
                if (value > lastValue) {
                    color = colorUp;
                } else {
                    color = colorDown;
                }
            } else if (CityScene.frameCounter % 6 == 4) {
                color = colorNormal;
            }
            if (frameCount >= frameLimit) {
                frameCount = 0;
                lastValue = value;
                if (texture != null) {
                    App.getInstance().getImageCache().release(texture);
                    texture = null;
                }
            }
            refreshText();
        } else {
            frameCount = 0;
        }
        paint.setColor(color);
        if (frameCount > 0) {
            Graphics.getGraphics(gl).setBlend(false);
            Graphics.getGraphics(gl).drawText(gl, text, x, y, z, paint);
            Graphics.getGraphics(gl).setBlend(true);
        } else {
            if (texture == null) {
                // Drawn in colorNormal at the size refreshText measured; the texture keeps that
                // colour and text, so setColor or setTextSize show only after a value change or
                // releaseTexture drops it.
                Bitmap bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_4444);
                Canvas canvas = new Canvas(bitmap);
                paint.setColor(colorNormal);
                GameUtil.drawText(canvas, paint, text, 0, GameUtil.measureHeight(paint) / 2 + 1, 6);
                texture = Graphics.createImage(bitmap);
            }
            if (texture != null) {
                texture.draw(gl, x, y, z);
            }
        }
    }

    public int getTextWidth() {
        return textWidth;
    }

    public void setColor(int color) {
        colorNormal = color;
    }

    public void releaseTexture() {
        if (texture != null) {
            App.getInstance().getImageCache().release(texture);
            texture = null;
        }
    }
}
