/*
 * Draws one entry of GameData's pet list as a page of the pet pager and turns the pager on a
 * sideways drag. A move of at least 5 px from the touch-down x changes screen.CurrentPet by one,
 * sets PendingFlag and scrolls PetListView by its width. When the scroll ends, the screen's boost
 * choice, stats and selection are rebuilt for the new pet. In State 2 the pet's upgrade view is
 * also reset to the stage after its progress.
 */
package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.Pet;
import com.eldato.engine.graphics.Animation2;

import javax.microedition.khronos.opengles.GL10;

public class RealmSwipeArea extends Widget implements GlRenderable {
    /**
     * Index into GameData pets of the pet drawn on this page; CurrentPet is the selected one.
     */
    private int slotIndex;
    int downX;
    boolean scrolling;
    final PetSkillPanel screen;

    public RealmSwipeArea(PetSkillPanel screen, Context context, int slotIndex) {
        super(context);
        this.screen = screen;
        this.slotIndex = slotIndex;
        this.setSize(screen.PetListRect[2], screen.PetListRect[3]);
    }

    @Override
    public void onScrollFinished(ButtonListener source, int index) {
        this.screen.BoostIndex = 0;
        // PendingFlag stays set for the whole scroll, and UpgradePanel refuses stage swipes while
        // it is set.
        this.screen.PendingFlag = false;
        this.scrolling = false;
        this.screen.PetStats = GameData.getInstance().pets[this.screen.CurrentPet].collectStatBonuses();
        this.screen.selectPetIndex(this.screen.CurrentPet);
        if (this.screen.State == 2) {
            // Example with maxStage 10: stageProgress 3 gives nextStageIndex 4, while
            // stageProgress 9 gives 10, which the check below wraps to 0.
            GameData.getInstance().pets[this.screen.CurrentPet].nextStageIndex = GameData.getInstance().pets[this.screen.CurrentPet].stageProgress + 1;
            DebugLog.verbose(PetSkillPanel.TAG, "curSelectRealmPhase ==>" + GameData.getInstance().pets[this.screen.CurrentPet].nextStageIndex);
            if (GameData.getInstance().pets[this.screen.CurrentPet].nextStageIndex > Pet.maxStage - 1) {
                GameData.getInstance().pets[this.screen.CurrentPet].nextStageIndex = 0;
            }

            this.screen.initSkillBookView();
        }

        this.screen.AttrCache2 = null;
        this.screen.AttrCache3 = null;
    }

    @Override
    public void draw(GL10 gl) {
        // Same placement as the soul pet pages, but 45 px below the list rectangle instead of 75,
        // with groups 4 and 5 again raised 40 px.
        Animation2 picture = GameData.getInstance().pets[this.slotIndex].getPicture(PetSkillPanel.designWidth());
        byte offsetY = 45;
        int y = this.getPosY() + this.screen.PetListRect[3] + offsetY;
        if (GameData.getInstance().pets[this.slotIndex].petGroup == 4 || GameData.getInstance().pets[this.slotIndex].petGroup == 5) {
            y -= 40;
        }

        picture.moveTo(this.getPosX() + this.screen.PetListRect[2] / 2, y);
        picture.render(gl);
    }

    @Override
    public void release() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event counts as handled once pets are loaded, even one that turns nothing.
        boolean handled = true;
        if (GameData.getInstance().pets == null) {
            handled = false;
        } else {
            // After a page turn downX is -1, so the
            // same drag cannot turn another page, and a down at x 0 never starts a swipe.
            // scrolling is cleared only in onClick.
            short x = (short) ((int) event.getX());
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.downX = x;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.downX > 0 && !this.scrolling && Math.abs(x - this.downX) >= 5) {
                // swiping right shows the previous pet, swiping left the next one
                if (x - this.downX > 0) {
                    if (this.screen.CurrentPet > 0) {
                        --this.screen.CurrentPet;
                        this.scrolling = true;
                        // Also set on the forward turn below; onScrollFinished clears it.
                        this.screen.PendingFlag = true;
                        this.downX = -1;
                        // This page is passed as the scroll's listener, so its onScrollFinished
                        // resets the flags set just above.
                        this.screen.PetListView.scrollTo(this.screen.PetListView.getScrollOffset() - this.screen.PetListView.getWidth(), 20.0F, this);
                    }
                } else if (this.screen.CurrentPet < GameData.getInstance().pets.length - 1) {
                    ++this.screen.CurrentPet;
                    this.scrolling = true;
                    this.screen.PendingFlag = true;
                    this.downX = -1;
                    this.screen.PetListView.scrollTo(this.screen.PetListView.getScrollOffset() + this.screen.PetListView.getWidth(), 20.0F, this);
                }
            }
        }

        return handled;
    }

    @Override
    public void close() {
    }
}
