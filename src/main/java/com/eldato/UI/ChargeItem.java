package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * One charge offer in the recharge panel's list: type is the offer's charge type (0 the current
 * role's own), name its goods name at the pay SDK, mark set while it is picked.
 */
class ChargeItem extends Widget {
    final int type;
    final String name;
    int mark;

    ChargeItem(Context context, int type, String name) {
        super(context);
        this.type = type;
        this.name = name;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        mark = selected ? 1 : 0;
    }

    @Override
    public void drawFrame(GL10 gl) {
        Paint paint = GameUtil.createPaint();
        paint.setTextSize(18.0F);
        paint.setColor(isSelected() ? 0xFFFFFF00 : -1);
        Graphics.get(gl).drawString(gl, name, getX() + 8, getY() + 8, 20, paint);
    }
}
