/*
 * Draws the helper slots of the owning MineBattleScreen as text rows: each non-null slot shows its
 * remaining value at the left edge, its name from the middle and its level near the right edge.
 * The view resets its own height on every frame from the current length of the shared helperSlots
 * array, so the 186 set in the constructor only holds until the first draw.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.GameUtil;

import javax.microedition.khronos.opengles.GL10;

final class FactionRankView extends Widget {
    final MineBattleScreen owner;

    public FactionRankView(MineBattleScreen mine, Context context) {
        super(context);
        owner = mine;
        MineBattleScreen.logDebug(mine, "洞天福地", "factionRankArr = " + mine.helperSlots);
        setSize(260, 186);
        MineBattleScreen.logDebug(mine, "洞天福地", "w = " + getViewWidth() + " h  = " + getViewHeight() + "8");
        if (mine.rankList != null) {
            MineBattleScreen.logDebug(mine, "洞天福地", "list_rank.w = " + mine.rankList.getViewWidth());
        }
    }

    @Override
    public void drawFrame(GL10 gl) {
        owner.paint.setColor(-16777216);
        int i = getViewY() + 4;
        if (owner.helperSlots != null) {
            // Height is rows times (text height + 5) plus 4, counting null slots too. For example,
            // 3 slots with a text height of 20 give 3*20 + 4 + 3*5 = 79.
            setSize(260, (GameUtil.textHeight(owner.paint) * owner.helperSlots.length) + 4 + (owner.helperSlots.length * 5));
        }
        for (int i1 = 0; owner.helperSlots != null && i1 < owner.helperSlots.length; i1++) {
            int i2 = getViewX();
            if (owner.helperSlots[i1] != null) {
                owner.graphics.drawGlText(gl, "" + owner.helperSlots[i1].remaining, i2 + 4, i, 20, owner.paint);
                int i3 = getViewX();
                int i4 = getViewWidth() / 2 + i3;
                owner.graphics.drawGlText(gl, "" + owner.helperSlots[i1].name, i4 + 4, i, 17, owner.paint);
                int i5 = (getViewX() + getViewWidth()) - 10;
                owner.graphics.drawGlText(gl, "" + owner.helperSlots[i1].level, i5 + 4, i, 24, owner.paint);
                // The row advances only after a non-null slot, so null entries leave no gap but
                // still add to the height set above.
                i += GameUtil.textHeight(owner.paint) + 5;
            }
        }
    }

    @Override
    public void onLayout() {
    }

    @Override
    public void close() {
    }
}
