package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * A line of text shown over the race track for a number of frames, such as the item a lane has
 * just picked up.
 */
public class RaceOverlay extends Widget {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text;
    private int framesLeft;

    public RaceOverlay(Context context) {
        super(context);
        paint.setTextSize(22.0F);
    }

    /** Shows the text at (x, y) for the given number of frames. */
    public void show(String text, int x, int y, int frames) {
        this.text = text;
        setPosition(x, y);
        framesLeft = frames;
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (text == null || framesLeft <= 0) {
            return;
        }
        Graphics.get(gl).drawString(gl, text, getX(), getY(), -256, -16777216, 1, 17, paint);
        framesLeft--;
    }
}
