/*
 * Draws one row of the team ranking, with the rank, name and status placed around the centre of
 * the owning panel's box, and highlights a name that appears within the player's own faction name.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * 组队成员排行榜单行
 */
class TeamRankRow extends Widget {
    String memberName;
    String status;
    int rank;
    final EquipPanel owner;
    /**
     * This height is read only in the constructor.
     */
    int rowHeight = 30;

    public TeamRankRow(EquipPanel panel, Context context, int i, String s, String s1) {
        super(context);
        owner = panel;
        memberName = s;
        status = s1;
        rank = i;
        setSize(panel.panelBox.getWidth() - 20, rowHeight);
    }

    @Override
    public void draw(GL10 gl10) {
        int i = getPosX();
        // The highlight uses a substring test on the faction name, so a name that is only part of
        // it also turns green.
        int j = getPosY();
        // 名字属于本帮派时高亮
        if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.name.contains(memberName))
            owner.paint.setColor(0xff9afc00);
        // Each column is placed relative to the centre of the panel box. For example, with a width
        // of 400, the rank, name and status start at offsets 92, 180 and 280.
        owner.paint.setTextSize(14F);
        //序号
        Graphics.getInstance(gl10).drawString(gl10, "" + rank, i + (owner.panelBox.getWidth() / 2) - 108, j, 17, owner.paint);
        //名字
        Graphics.getInstance(gl10).drawString(gl10, memberName, i + (owner.panelBox.getWidth() / 2) - 20, j, 17, owner.paint);
        Graphics.getInstance(gl10).drawString(gl10, status, i + (owner.panelBox.getWidth() / 2) + 80, j, 17, owner.paint);

        // A colour of -1 is opaque white; resetting it here keeps a highlight from carrying over
        // to the next row drawn with the shared paint.
        owner.paint.setColor(-1);

    }

    @Override
    public void update() {
    }

    @Override
    public void close() {
    }
}
