/*
 * Draws a square frame centred on the camera preview, coloured by state. A finished tap asks the
 * camera page to focus and shoot, but only while that page is neither shooting nor captured.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The camera page's overlay: a focus frame in the middle whose colour tells the state (white
 * ready, yellow focusing, green focused, red not focused, blue taken), and a tap that focuses
 * and shoots.
 */
public class MyView extends View {
    /**
     * The state values index the colour table in onDraw, so their order must match it.
     */
    static final int STATE_READY = 0;
    static final int STATE_FOCUSING = 1;
    static final int STATE_FOCUSED = 2;
    static final int STATE_FAILED = 3;
    static final int STATE_TAKEN = 4;

    public static MyView instance;
    public int state = STATE_READY;
    private final Paint paint = new Paint();

    public MyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        instance = this;
    }

    public void refresh() {
        // postInvalidate lets callers on any thread ask for a redraw.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] colors = {Color.WHITE, Color.YELLOW, Color.GREEN, Color.RED, Color.BLUE};
        // A state outside 0-4 falls back to white.
        paint.setColor(colors[state >= 0 && state < colors.length ? state : 0]);
        // The frame's side is a third of the smaller side: on 1080 by 1920 it is 360, at left 360
        // and top 780.
        int size = Math.min(getWidth(), getHeight()) / 3;
        int left = (getWidth() - size) / 2;
        int top = (getHeight() - size) / 2;
        canvas.drawRect(left, top, left + size, top + size, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        CamerMain page = CamerMain.instance;
        if (event.getAction() == MotionEvent.ACTION_UP && page != null && !page.shooting && !page.captured) {
            page.startAutoFocus(true);
        }
        // Returning true keeps the whole gesture, so the ACTION_UP check is reached.
        return true;
    }
}
