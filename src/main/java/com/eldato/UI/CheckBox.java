/*
 * A tick box on Button2: checked picks which image drawFrame shows, and performClick flips the
 * state before handing on to Button2, so whatever super.performClick runs already sees the new
 * value. Without images it paints a white square, filled inside while ticked, and the label sits
 * right of the box.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * A box that is ticked or not, with a label beside it. A click flips it, then runs its
 * ClickListener, which reads the new state with isChecked().
 */
public class CheckBox extends Button2 {

    protected boolean checked;
    protected Image checkedImage;

    public CheckBox(Context context) {
        super(context);
        textColor = Color.WHITE;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** Image of the unticked box. */
    public void setUncheckedImage(Image image) {
        setImage(image);
    }

    public void setOffImage(Image image) {
        setImage(image);
    }

    /** Image of the ticked box. */
    public void setCheckedImage(Image image) {
        this.checkedImage = image;
        fitTo(image);
    }

    public void setOnImage(Image image) {
        setCheckedImage(image);
    }

    @Override
    public void setPressedImage(Image image) {
        // The pressed image becomes the ticked image, so it shows while the box is checked rather
        // than while a finger is down.
        setCheckedImage(image);
    }

    public void setLabel(String label) {
        setText(label);
    }

    @Override
    public boolean performClick() {
        // A box that is not clickable keeps its state and reports false. Otherwise the result is
        // true whatever super returns.
        if (!clickable) {
            return false;
        }
        setChecked(!isChecked());
        super.performClick();
        return true;
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (!isVisible()) {
            return;
        }
        // When ticked with no checked image set, the unticked image is drawn.
        Image box = checked && checkedImage != null ? checkedImage : image;
        int boxW;
        if (box != null) {
            box.draw(gl, getX(), getY(), 20);
            boxW = box.getWidth();
        } else {
            // The fallback box is a square at least 16 pixels wide. At height 30 it is 30x30, with
            // a 22x22 fill inset by 4 pixels.
            boxW = Math.max(16, getHeight());
            Graphics.get(gl).fillRect(gl, getX(), getY(), boxW, boxW, 0xFFFFFFFF);
            if (checked) {
                Graphics.get(gl).fillRect(gl, getX() + 4, getY() + 4, boxW - 8, boxW - 8, 0xFF2E8B57);
            }
        }
        if (text != null && text.length() > 0) {
            paint.setColor(isEnabled() ? textColor : Color.LTGRAY);
            Graphics.get(gl).drawString(gl, text, getX() + boxW + 6, getY() + getHeight() / 2, 6, paint);
        }
    }

    @Override
    public int getWidth() {
        int w = super.getWidth();
        if (text != null && text.length() > 0) {
            // Adds the 6-pixel gap and the label's width, matching where drawFrame places the
            // text.
            w += 6 + (int) Math.ceil(paint.measureText(text));
        }
        return w;
    }
}
