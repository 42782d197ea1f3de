/*
 * Draws one pet from the screen's SoulPets list as a page of a horizontal pager and turns that
 * pager on a sideways drag. A touch-down records its x. A move of at least 5 px steps the shared
 * SoulPetIndex by one and scrolls SoulPetView by one view width. When the scroll ends, the
 * scrolling flag is cleared and the new index goes to selectSoulTarget.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Animation2;

import javax.microedition.khronos.opengles.GL10;

public class ItemSwipeArea extends Widget implements GlRenderable {
    /**
     * Index into screen.SoulPets of the pet drawn on this page; it is fixed at construction and
     * does not follow the selected SoulPetIndex.
     */
    private int slotIndex;
    int downX;
    boolean scrolling;
    final PetSkillPanel screen;

    public ItemSwipeArea(PetSkillPanel screen, Context context, int slotIndex) {
        super(context);
        this.screen = screen;
        this.slotIndex = slotIndex;
        this.setSize(screen.SoulPetRect[2], screen.SoulPetRect[3]);
    }

    @Override
    public void onScrollFinished(ButtonListener source, int index) {
        this.scrolling = false;
        this.screen.selectSoulTarget(this.screen.SoulPetIndex);
    }

    @Override
    public void draw(GL10 gl) {
        Animation2 picture = this.screen.SoulPets[this.slotIndex].getPicture(PetSkillPanel.designWidth());
        byte offsetY = 75;
        // Example: posY 100 and a PetListRect height of 200 give y 375; a pet in group 4 or 5 is
        // drawn 40 px higher, at 335.
        int y = this.getPosY() + this.screen.PetListRect[3] + offsetY;
        if (this.screen.SoulPets[this.slotIndex].petGroup == 4 || this.screen.SoulPets[this.slotIndex].petGroup == 5) {
            y -= 40;
        }

        picture.moveTo(this.getPosX() + this.screen.SoulPetRect[2] / 2, y);
        picture.render(gl);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once pets are loaded, every event is reported as handled, whether or not it turned a
        // page.
        boolean handled = true;
        if (GameData.getInstance().pets == null) {
            handled = false;
        } else {
            // Same swipe rules as the pet pager. downX is reset to -1
            // after a turn, and scrolling blocks a second turn until onClick. This pager does not
            // set PendingFlag.
            short x = (short) ((int) event.getX());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.downX = x;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.downX > 0 && !this.scrolling && Math.abs(x - this.downX) >= 5) {
                // Example: downX 100 and a move to 94 give -6, so the next pet is shown if
                // SoulPetIndex is below the last index; at either end nothing turns and downX
                // stays set.
                if (x - this.downX > 0) {
                    if (this.screen.SoulPetIndex > 0) {
                        --this.screen.SoulPetIndex;
                        this.scrolling = true;
                        this.downX = -1;
                        this.screen.SoulPetView.scrollTo(this.screen.SoulPetView.getScrollOffset() - this.screen.SoulPetView.getWidth(), 20.0F, this);
                    }
                } else if (this.screen.SoulPetIndex < this.screen.SoulPets.length - 1) {
                    ++this.screen.SoulPetIndex;
                    this.scrolling = true;
                    this.downX = -1;
                    this.screen.SoulPetView.scrollTo(this.screen.SoulPetView.getScrollOffset() + this.screen.SoulPetView.getWidth(), 20.0F, this);
                }
            }
        }

        return handled;
    }

    @Override
    public void close() {
    }
}
