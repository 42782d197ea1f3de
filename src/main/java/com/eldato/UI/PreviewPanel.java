/*
 * Widget that draws an animation from the given AttributeNames view, sized from the shop panel's
 * preview width and height. Each frame the animation is centred horizontally and placed 9 units
 * above the widget's bottom edge before drawing.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;

import javax.microedition.khronos.opengles.GL10;

class PreviewPanel extends Widget {
    final ShopPanel shopPanel;
    AttributeNames view;

    public PreviewPanel(ShopPanel shopPanel, Context context, AttributeNames view) {
        super(context);
        this.shopPanel = shopPanel;
        this.view = view;
        setSize(shopPanel.previewWidth, shopPanel.previewHeight);
    }

    @Override
    public void draw(GL10 gl) {
        int left = getLeft();
        int top = getTop();
        this.view.normalAnim.setPosition(left + (getWidth() / 2), (top + getHeight()) - 9);
        this.view.normalAnim.draw(gl);
        // On even frame counts the animation is made visible after drawing, so the change shows
        // from the next draw.
        if (CityScene.frameCounter % 2 == 0) {
            this.view.normalAnim.setVisible(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                int px = (int) ev.getX();
                int py = (int) ev.getY();
                if (getLeft() <= px && getLeft() + getWidth() >= px && getTop() <= py && getTop() + getHeight() >= py) {
                }
                break;
            default:
                break;
        }
        // Every touch event is consumed, whatever its action or position.
        return true;
    }

    @Override
    public void onRecycle() {
    }

    @Override
    public void close() {
    }
}
