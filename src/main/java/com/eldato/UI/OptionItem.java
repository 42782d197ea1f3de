/*
 * Groups a mark and a label into one option: a click marks it chosen, then runs the click handler
 * of Button2. Inside an OptionGroup the group unmarks the others; with no group it only ever turns
 * itself on. The selected image is kept as the button's pressed image.
 */
package com.eldato.UI;

import android.content.Context;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * One option of an OptionGroup: a mark (its selected image while chosen) with a label. A click
 * chooses it in its group, then runs its ClickListener.
 */
public class OptionItem extends Button2 {

    OptionGroup group;

    public OptionItem(Context context) {
        super(context);
    }

    public void setSelectedImage(Image image) {
        setPressedImage(image);
    }

    @Override
    public boolean performClick() {
        if (group != null) {
            group.select(this);
        } else {
            setSelected(true);
        }
        return super.performClick();
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (!isVisible()) {
            return;
        }
        // With no image, a filled square of side max(16, height) stands in for the mark, so the
        // label still has a place.
        Image mark = currentImage();
        int markW = 0;
        if (mark != null) {
            mark.draw(gl, getX(), getY(), 20);
            markW = mark.getWidth();
        } else {
            markW = Math.max(16, getHeight());
            Graphics.get(gl).fillRect(gl, getX(), getY(), markW, markW, boxColor());
        }
        if (text != null && text.length() > 0) {
            paint.setColor(textColor);
            Graphics.get(gl).drawString(gl, text, getX() + markW + 6, getY() + getHeight() / 2, 6, paint);
        }
    }

    @Override
    public int getWidth() {
        // Label space is added so touch and layout cover the text: a 20 px mark with a 41.3 px
        // label gives 20 + 6 + 42 = 68.
        int w = super.getWidth();
        if (text != null && text.length() > 0) {
            w += 6 + (int) Math.ceil(paint.measureText(text));
        }
        return w;
    }
}
