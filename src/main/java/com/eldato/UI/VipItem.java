package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * One VIP level in the recharge panel's list; level is the VIP level it stands for.
 */
class VipItem extends Widget {
    final int level;

    VipItem(Context context, int level) {
        super(context);
        this.level = level;
    }

    @Override
    public void drawFrame(GL10 gl) {
        Paint paint = GameUtil.createPaint();
        paint.setTextSize(18.0F);
        paint.setColor(isSelected() ? 0xFFFFFF00 : -1);
        Graphics.get(gl).drawString(gl, "VIP" + level, getX() + 8, getY() + 8, 20, paint);
    }
}
