/*
 * Draws one row of the member list: the name, level, power, faction name and participation state
 * as text at fixed horizontal offsets, using the owning panel's shared paint.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * 派系成员信息界面行
 */
class MemberInfoRow extends Widget {
    private String name;
    private int level;
    private int power;
    private String factionName;
    private int joinState;
    final EquipPanel owner;
    /**
     * This height is read only in the constructor, so changing it later does not resize the row.
     */
    int rowHeight = 25;

    public MemberInfoRow(EquipPanel panel, Context context, String s, int i, int j, String s1, int k) {
        super(context);
        owner = panel;
        name = s;
        level = i;
        power = j;
        factionName = s1;
        joinState = k;
        // The width is the list box width minus 20, so the list box must already have its size
        // when the row is built.
        setSize(panel.listBox.getWidth() - 20, rowHeight);
    }

    @Override
    public void draw(GL10 gl10) {
        owner.paint.setTextSize(17F);
        Graphics.getInstance(gl10).drawString(gl10, name, getPosX(), getPosY(), 20, owner.paint);
        Graphics.getInstance(gl10).drawString(gl10, level + "级", getPosX() + 115, getPosY(), 20, owner.paint);
        // A power of 0 or less is shown as dashes instead of a number.
        if (power <= 0)
            Graphics.getInstance(gl10).drawString(gl10, "战力：----", getPosX() + 180, getPosY(), 20, owner.paint);
        else
            Graphics.getInstance(gl10).drawString(gl10, "战力：" + power, getPosX() + 180, getPosY(), 20, owner.paint);
        Graphics.getInstance(gl10).drawString(gl10, factionName, getPosX() + 300, getPosY(), 20, owner.paint);
        // A joinState other than 0 or 1 leaves this column blank.
        if (joinState == 0)
            Graphics.getInstance(gl10).drawString(gl10, "未参与", getPosX() + 386, getPosY(), 20, owner.paint);
        else if (joinState == 1)
            Graphics.getInstance(gl10).drawString(gl10, "已参与", getPosX() + 386, getPosY(), 20, owner.paint);
        // The paint is shared with the owner, so its text size is set back to 14 after this row's
        // size of 17.
        owner.paint.setTextSize(14F);
    }

    @Override
    public void update() {
    }

    @Override
    public void close() {
    }
}
