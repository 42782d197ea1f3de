/*
 * Shows one player of the owning RaceScene's selected level as a centred two-line box and closes
 * on the first release; the owner keeps the box and its visible flag, and the name is looked up
 * anew each frame.
 */
package com.eldato.UI;

import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The info box of the stake view: one player of the selected level, with its number, name and
 * quality text, centred on the screen. A release anywhere closes it.
 */
class InfoBox {
    final RaceScene owner;
    final int player;
    final String quality;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    InfoBox(RaceScene owner, int player, String quality) {
        this.owner = owner;
        this.player = player;
        this.quality = quality;
        paint.setTextSize(20.0F);
    }

    void draw(GL10 gl) {
        int centerX = Graphics.getScreenWidth() / 2;
        int centerY = Graphics.getScreenHeight() / 2;
        String name = "";
        int level = owner.selectedIdx;
        if (level >= 0 && owner.playerNums != null && owner.playerNums[level] != null && RaceScene.raceNames != null) {
            // Numbers are 1-based: 3 reads raceNames[2][1]; a missing table, no selection, 0 or a
            // number past the table leaves the name empty.
            int num = owner.playerNums[level][player];
            if (num > 0 && num <= RaceScene.raceNames.length) {
                name = RaceScene.raceNames[num - 1][1];
            }
        }
        Graphics.get(gl).drawString(gl, player + 1 + "\u53f7 " + name, centerX, centerY - 14, -1, -16777216, 1, 33, paint);
        Graphics.get(gl).drawString(gl, quality != null ? quality : "", centerX, centerY + 14, -256, -16777216, 1, 17,
                paint);
    }

    boolean onTouch(MotionEvent event) {
        // Only a release closes the box, yet every event is consumed.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            owner.infoBoxVisible = false;
            owner.infoBox = null;
        }
        return true;
    }
}
