/*
 * A page in the panel's horizontal scroll list that draws the animation for its index and turns
 * horizontal drags into whole-page scrolls. A scroll moves pageIndex by one within 0 to pageCount
 * - 1 and sets scrolling, which blocks further drags. onScrollFinished later clears scrolling and
 * posts PageSwitchTask to the GL thread.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

class ScrollPageView extends Widget implements GlRenderable {
    private int touchStartX;
    final RefinePanel panel;
    int index;

    public ScrollPageView(RefinePanel panel, Context context, int index) {
        super(context);
        this.panel = panel;
        this.index = index;
        // The width equals the scroll list's, which matches the one-width scroll step in
        // onTouchEvent.
        setSize(panel.scrollList.getWidth(), panel.pageOffsetY);
    }

    @Override
    public void onScrollFinished(ButtonListener list, int index) {
        panel.editing = false;
        panel.scrolling = false;
        App.getInstance().getGameView().runOnGlThread(new PageSwitchTask(this));
    }

    @Override
    public void draw(GL10 gl) {
        Graphics.get(gl).flush(gl);
        // The backdrop rect spans the scroll list's width and the full screen height, between two
        // Graphics flushes.
        Graphics.get(gl).drawRect(gl, panel.scrollList.getX(), 0, panel.scrollList.getWidth(), Graphics.getScreenHeight());

        int x = getX();
        int y = getY() + panel.pageOffsetY;
        // The animation is centred horizontally and drawn 10 pixels above the point pageOffsetY
        // below the widget's top.
        x += panel.scrollList.getWidth() / 2;
        panel.pageAnims[this.index].setPosition(x, y - 10);
        panel.pageAnims[this.index].draw(gl);

        // The animation is restarted only on even city-scene frames.
        if (CityScene.frameCounter % 2 == 0) {
            panel.pageAnims[this.index].setRunning(true);
        }

        Graphics.get(gl).flush(gl);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = true;
        short x = (short) (int) ev.getX();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A start x of 0 or less, including the -1 set after a scroll, makes moves return
            // false until the next down.
            this.touchStartX = x;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (this.touchStartX <= 0 || panel.scrolling) {
                handled = false;
            } else if (Math.abs(x - this.touchStartX) >= 5) {
                if (x - this.touchStartX > 0) {
                    if (panel.pageIndex > 0) {
                        panel.editing = false;
                        panel.hoverSpirit = null;
                        panel.pageIndex--;
                        panel.scrolling = true;
                        this.touchStartX = -1;
                        panel.scrollList.scrollTo(panel.scrollList.getScrollX() - panel.scrollList.getWidth(), 10.0F, this);
                    }
                } else if (panel.pageIndex < panel.pageCount - 1) {
                    panel.editing = false;
                    panel.hoverSpirit = null;
                    panel.pageIndex++;
                    panel.scrolling = true;
                    this.touchStartX = -1;
                    panel.scrollList.scrollTo(panel.scrollList.getScrollX() + panel.scrollList.getWidth(), 10.0F, this);
                }
            }
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void release() {
    }

    @Override
    public void close() {
    }
}
