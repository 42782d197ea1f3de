package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * A scrolling view of one content widget (see ButtonListener for the scrolling), with an optional
 * scroll bar along its edge.
 */
public class ScrollPanel extends ButtonListener {

    private int scrollBarMode = -1;
    private boolean dragged;

    public ScrollPanel(Context context) {
        super(context);
    }

    /** Replaces what the panel shows. */
    public void setContent(Widget content) {
        clearItems();
        addItem(content);
    }

    /** -1 hides the scroll bar; 0 or more shows it while the content is longer than the panel. */
    public void setScrollBarMode(int mode) {
        this.scrollBarMode = mode;
    }

    /** How far the current (or last) drag moved, in pixels. */
    public int getDragDistance() {
        return getMoveDistance();
    }

    public void setDragged(boolean dragged) {
        this.dragged = dragged;
    }

    @Override
    public void drawFrame(GL10 gl) {
        super.drawFrame(gl);
        int extent = getExtent();
        int length = getContentLength();
        if (scrollBarMode < 0 || extent <= 0 || length <= extent) {
            return;
        }
        int bar = Math.max(8, extent * extent / length);
        int pos = (extent - bar) * getScrollOffset() / Math.max(1, length - extent);
        if (orientation == 0) {
            Graphics.get(gl).fillRect(gl, getX() + getWidth() - 4, getY() + pos, 4, bar, 0xA0FFFFFF);
        } else {
            Graphics.get(gl).fillRect(gl, getX() + pos, getY() + getHeight() - 4, bar, 4, 0xA0FFFFFF);
        }
    }
}
