/*
 * A widget sized to the panel's item cell that draws the panel's slot-number graphic for its index
 * at its own position. release and close do nothing.
 */
package com.eldato.UI;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

class ItemSlotView extends Widget {
    final RefinePanel panel;
    int index;

    public ItemSlotView(RefinePanel panel, Context context, int index) {
        super(context);
        this.panel = panel;
        this.index = index;
        setSize(panel.itemWidth, panel.itemHeight);
    }

    @Override
    public void draw(GL10 gl) {
        int x = getX();
        int y = getY();
        panel.slotNumbers[this.index].draw(gl, x, y, 20);
    }

    @Override
    public void release() {
    }

    @Override
    public void close() {
    }
}
