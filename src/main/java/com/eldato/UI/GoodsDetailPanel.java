/*
 * Shows one item's name, price and description in lines lineGap apart, with the shop page's paint
 * and color. Its own touch handler closes it on release.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.Item;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The detail of one shop item: its name, price and description over the shop page; any touch
 * closes it.
 */
class GoodsDetailPanel extends Widget {
    final GoodsPage owner;
    final Item item;
    private boolean open = true;

    GoodsDetailPanel(GoodsPage owner, Context context, Item item) {
        super(context);
        this.owner = owner;
        this.item = item;
    }

    boolean isOpen() {
        return this.open;
    }

    @Override
    public void draw(GL10 gl) {
        // After closing, the panel draws nothing even if it is drawn again.
        if (!this.open || this.item == null) {
            return;
        }
        int x = 200;
        int y = 140;
        this.owner.paint.setColor(this.owner.textColor);
        Graphics.getInstance(gl).drawString(gl, this.item.getName(), x, y, 20, this.owner.paint);
        Graphics.getInstance(gl).drawString(gl, "价格：" + this.item.getPrice(), x, y + this.owner.lineGap, 20, this.owner.paint);
        String description = this.item.getDescription();
        if (description != null) {
            // Without a description only the name and price lines appear.
            Graphics.getInstance(gl).drawString(gl, description, x, y + 2 * this.owner.lineGap, 20, this.owner.paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Clearing owner.detailPanel stops the shop from drawing the panel and from routing
            // touches to it. Every touch is consumed, so nothing beneath reacts while it is open.
            this.open = false;
            this.owner.detailPanel = null;
        }
        return true;
    }
}
