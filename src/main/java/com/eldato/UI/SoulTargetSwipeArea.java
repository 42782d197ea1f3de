/*
 * Pager for the screen's SoulTargets list, with each page drawing one target pet. A move of at
 * least 5 px from the touch-down x steps SoulTargetIndex by one and scrolls SoulTargetView by its
 * width. When the scroll ends, the scrolling flag is cleared and selectSoulPet receives the new
 * index.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Animation2;

import javax.microedition.khronos.opengles.GL10;

public class SoulTargetSwipeArea extends Widget implements GlRenderable {
    /**
     * Index into screen.SoulTargets of the pet drawn on this page.
     */
    private int slotIndex;
    int downX;
    boolean scrolling;
    final PetSkillPanel screen;

    public SoulTargetSwipeArea(PetSkillPanel screen, Context context, int slotIndex) {
        super(context);
        this.screen = screen;
        this.slotIndex = slotIndex;
        this.setSize(screen.SoulTargetRect[2], screen.SoulTargetRect[3]);
    }

    @Override
    public void onScrollFinished(ButtonListener source, int index) {
        this.scrolling = false;
        this.screen.selectSoulPet(this.screen.SoulTargetIndex);
    }

    @Override
    public void draw(GL10 gl) {
        Animation2 picture = this.screen.SoulTargets[this.slotIndex].getPicture(PetSkillPanel.designWidth());
        byte offsetY = 75;
        // The vertical position uses PetListRect's height plus 75, raised 40 px for groups 4 and
        // 5; the horizontal centre uses SoulTargetRect's width.
        int y = this.getPosY() + this.screen.PetListRect[3] + offsetY;
        if (this.screen.SoulTargets[this.slotIndex].petGroup == 4 || this.screen.SoulTargets[this.slotIndex].petGroup == 5) {
            y -= 40;
        }

        picture.moveTo(this.getPosX() + this.screen.SoulTargetRect[2] / 2, y);
        picture.render(gl);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events count as handled whenever pets are loaded.
        boolean handled = true;
        if (GameData.getInstance().pets == null) {
            handled = false;
        } else {
            // A down records its x and a move turns a page once the drag is 5 px or more.
            // downX of -1 and the scrolling flag stop further turns until the next down and
            // onClick.
            short x = (short) ((int) event.getX());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.downX = x;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.downX > 0 && !this.scrolling && Math.abs(x - this.downX) >= 5) {
                // A positive difference is a rightward drag and shows the previous target; a
                // leftward drag shows the next, and nothing happens at either end of the list.
                if (x - this.downX > 0) {
                    if (this.screen.SoulTargetIndex > 0) {
                        --this.screen.SoulTargetIndex;
                        this.scrolling = true;
                        this.downX = -1;
                        // scrolling is cleared in onScrollFinished, not on touch-up, so drags
                        // during the scroll are ignored.
                        this.screen.SoulTargetView.scrollTo(this.screen.SoulTargetView.getScrollOffset() - this.screen.SoulTargetView.getWidth(), 20.0F, this);
                    }
                } else if (this.screen.SoulTargetIndex < this.screen.SoulTargets.length - 1) {
                    ++this.screen.SoulTargetIndex;
                    this.scrolling = true;
                    this.downX = -1;
                    this.screen.SoulTargetView.scrollTo(this.screen.SoulTargetView.getScrollOffset() + this.screen.SoulTargetView.getWidth(), 20.0F, this);
                }
            }
        }

        return handled;
    }

    @Override
    public void close() {
    }
}
