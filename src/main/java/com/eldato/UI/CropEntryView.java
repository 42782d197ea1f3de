package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.XianMo_OL.CropItem;
import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * One seed of the herb garden's seed list: its quality and name on a row. A press and release on
 * the row makes it the selected seed, which the seed panel then shows.
 */
final class CropEntryView extends Widget {
    static final int ROW_WIDTH = 150;
    static final int ROW_HEIGHT = 28;
    final HerbGardenView owner;
    final CropItem crop;
    private boolean pressed;

    CropEntryView(HerbGardenView owner, Context context, CropItem crop) {
        super(context);
        this.owner = owner;
        this.crop = crop;
        setSize(ROW_WIDTH, ROW_HEIGHT);
    }

    @Override
    public void draw(GL10 gl) {
        boolean selected = owner.selectedCrop == crop;
        if (selected || pressed) {
            Graphics.get(gl).fillRect(gl, getX(), getY(), getWidth(), getHeight(), selected ? 0x5F000000 : 0x2F000000);
        }
        if (owner.textRenderer != null && owner.paint != null) {
            owner.textRenderer.drawTextShadow(gl, crop.getQualityName() + crop.getName(), getX() + 6,
                    getY() + getHeight() / 2, -1, -16777216, 6, owner.paint);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!contains((int) event.getX(), (int) event.getY())) {
            pressed = false;
            return false;
        }
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (action == MotionEvent.ACTION_UP) {
            if (pressed) {
                owner.selectedCrop = crop;
                // drawCropDetail looks the picture of the new seed up again.
                owner.selectedCropImage = null;
            }
            pressed = false;
        }
        return true;
    }
}
