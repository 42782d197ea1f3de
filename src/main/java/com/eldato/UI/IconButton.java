package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * A button drawn from a background and an image (or icon), with the options the screens set on
 * it: a toggle that stays selected after a click, blinking to draw the eye, a light overlay while
 * pressed, a wider touch area, see-through drawing, and a passive mode that takes no touches.
 */
public class IconButton extends Button2 {

    private boolean toggle;
    private boolean passive;
    private boolean blinking;
    private long blinkTime = 400;
    private boolean pressEffect;
    private boolean highlight;
    private boolean imageOnly;
    private boolean autoScale;
    private float alpha = 1.0f;
    private int padX;
    private int padY;

    public IconButton(Context context) {
        super(context);
    }

    @Override
    public void setImage(Image image) {
        if (autoScale && image != null) {
            setSize(image.getWidth(), image.getHeight());
        }
        super.setImage(image);
    }

    /** A toggle button flips its selected state on each click. */
    public void setToggle(boolean toggle) {
        this.toggle = toggle;
    }

    /** A passive button is drawn but takes no touches. */
    public void setPassive(boolean passive) {
        this.passive = passive;
    }

    public void setBlinking(boolean blinking) {
        this.blinking = blinking;
    }

    public void setBlink(boolean blinking) {
        setBlinking(blinking);
    }

    public void setAnimated(boolean animated) {
        setBlinking(animated);
    }

    /** Length of each on and off phase of the blink, in milliseconds. */
    public void setBlinkTime(long blinkTime) {
        this.blinkTime = blinkTime > 0 ? blinkTime : 400;
    }

    /** Draws a light overlay while pressed when there is no pressed image. */
    public void setPressEffect(boolean pressEffect) {
        this.pressEffect = pressEffect;
    }

    public void setShowPressed(boolean showPressed) {
        setPressEffect(showPressed);
    }

    public void setHighlightable(boolean highlightable) {
        setPressEffect(highlightable);
    }

    /** Draws the light overlay until turned off. */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    /** A list button shows pressed while its list is open; closing the list releases it. */
    public void setExpanded(boolean expanded) {
        setPressed(expanded);
    }

    /** Draws the image alone: no placeholder box and no label. */
    public void setImageOnly(boolean imageOnly) {
        this.imageOnly = imageOnly;
    }

    /** Takes the size of each image that is set. */
    public void setAutoScale(boolean autoScale) {
        this.autoScale = autoScale;
    }

    public void setAlpha(float alpha) {
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    /** Size of the cell the button takes: its image plus the spacing around it. */
    public void setOffset(int width, int height) {
        setSize(width, height);
    }

    /** Widens the touch area by the given margins on each side. */
    public void setTouchPadding(int padX, int padY) {
        this.padX = padX;
        this.padY = padY;
    }

    @Override
    public boolean contains(int px, int py) {
        return px >= getX() - padX && px < getX() + getWidth() + padX
                && py >= getY() - padY && py < getY() + getHeight() + padY;
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        if (passive) {
            return false;
        }
        return super.handleTouch(event);
    }

    @Override
    public boolean performClick() {
        if (toggle) {
            setSelected(!isSelected());
        }
        return super.performClick();
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (!isVisible()) {
            return;
        }
        if (blinking && (System.currentTimeMillis() / blinkTime) % 2 == 1) {
            return;
        }
        int a = (int) (alpha * 255);
        if (background != null) {
            drawImage(gl, background, a);
        }
        Image img = currentImage();
        if (img != null) {
            drawImage(gl, img, a);
        } else if (background == null && !imageOnly && getWidth() > 0 && getHeight() > 0) {
            Graphics.get(gl).fillRect(gl, getX(), getY(), getWidth(), getHeight(), boxColor());
        }
        if (icon != null) {
            icon.drawAlpha(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, CENTER, a, 1, 1);
        }
        if ((highlight || (pressEffect && isPressed() && pressedImage == null)) && getWidth() > 0) {
            Graphics.get(gl).fillRect(gl, getX(), getY(), getWidth(), getHeight(), 0x50FFFFFF);
        }
        if (!imageOnly) {
            drawLabel(gl);
        }
    }

    private void drawImage(GL10 gl, Image img, int a) {
        if (a >= 255) {
            img.draw(gl, getX(), getY(), 20);
        } else {
            img.drawAlpha(gl, getX(), getY(), 20, a, 1, 1);
        }
    }
}
