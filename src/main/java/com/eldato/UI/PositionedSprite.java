/*
 * A drawable that holds either a static image (kind 0) or an animation (kind 1), whichever setter
 * ran last. It draws at its stored position or at given coordinates, with an optional label over
 * its centre. The label's colour comes from the owner's qualityTable row for labelLevel and fades
 * with alpha. Sizing reads the active drawable directly and kind starts at 0, so setImage or
 * setAnimation must run before getWidth or getHeight.
 */
package com.eldato.UI;

import javax.microedition.khronos.opengles.GL10;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Animation2;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

class PositionedSprite {
    private Image sprite;
    private Animation2 image;
    private int posX;
    private int posY;
    int alpha;
    byte labelLevel;
    String label;
    private byte kind;
    final CornucopiaPanel owner;

    PositionedSprite(CornucopiaPanel owner0) {
        owner = owner0;
        alpha = 255;
    }

    private void drawLabel(GL10 gl, int x, int y) {
        // There is no label when the owner is not visible, the level is 0 or there is no text;
        // level 4 and above uses size 16, lower levels 14.
        if (owner.visible && labelLevel != 0 && this.label != null) {
            if (labelLevel >= 4) {
                owner.paint.setTextSize(16);
            }
            else {
                owner.paint.setTextSize(14);
            }
            owner.paint.setFakeBoldText(true);
            int color = (int)GameUtil.parseColor(owner.qualityTable[labelLevel][2]);
            if (alpha < 255) {
                color = GameUtil.applyAlpha(color, alpha);
            }

            // The label is centred on the drawable, shifted 5 px left and 5 px up.
            Graphics.getInstance(gl).drawText(gl, label, (this.getWidth() / 2 + x) - 5, y + this.getHeight() / 2 - 5, color, -16777216, 40, owner.paint);
        }
    }

    public int getWidth() {
        return this.kind == 0 ? sprite.getWidth() : (int)image.getSize()[2];
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    public void setAnimation(Animation2 image) {
        this.image = image;
        kind = 1;
    }

    public void setImage(Image sprite) {
        this.sprite = sprite;
        kind = 0;
    }

    public void draw(GL10 gl) {
        if (kind == 0) {
            if (sprite != null) {
                sprite.draw(gl, posX, posY, 3);
            }
        }
        else if (image != null) {
            image.draw(gl, posX, posY);
        }

        drawLabel(gl, posX, posY);
    }

    public void drawAt(GL10 gl, int x, int y) {
        if (kind == 0) {
            if (sprite != null) {
                sprite.draw(gl, x, y, 3);
            }
        }
        else if (image != null) {
            image.draw(gl, x, y);
        }

        drawLabel(gl, x, y);
    }

    public int getHeight() {
        return this.kind == 0 ? sprite.getHeight() : (int)image.getSize()[3];
    }

    /**
     * Only the animation uses the extra x and y; a static image and the label stay at the stored
     * position.
     */
    public void drawOffset(GL10 gl, int x, int y) {
        if (kind == 0) {
            if (sprite != null) {
                sprite.draw(gl, posX, posY, 3);
            }
        }
        else if (image != null) {
            image.draw(gl, posX, posY, x, y);
        }

        drawLabel(gl, posX, posY);
    }

    /**
     * Moves a running animation on by one frame, looping. Static sprites are unaffected.
     */
    public void nextFrame() {
        if (kind == 1 && image != null) {
            image.nextFrame(true);
        }
    }

    /**
     * Stops a running animation; a static image is unaffected.
     */
    public void resetImage() {
        if (kind == 1 && image != null) {
            image.setStopped(true);
        }
    }
}
