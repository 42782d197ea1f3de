package com.eldato.UI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;

import javax.microedition.khronos.opengles.GL10;

/**
 * A push button: an image for each state (normal, pressed, disabled) with an optional label
 * centred on it. With no image it shows a plain box in the state's colour so it stays visible.
 * A press and release on it runs its ClickListener (see Widget.handleTouch).
 */
public class Button2 extends Widget {

    /** Anchor for text drawn at the centre of a box (horizontal and vertical centre). */
    static final int CENTER = 3;

    protected Image image;
    protected Image pressedImage;
    protected Image disabledImage;
    protected Image icon;
    protected Image background;
    private boolean locked;
    /** The size came from the label, not from a picture or a caller. */
    private boolean sizedByText;
    protected String text;
    protected int textColor = Color.WHITE;
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Button2(Context context) {
        super(context);
        paint.setTextSize(20);
    }

    public void setImage(Image image) {
        this.image = image;
        fitTo(image);
    }

    public void setNormalImage(Image image) {
        setImage(image);
    }

    public void setUpImage(Image image) {
        setImage(image);
    }

    public Image getImage() {
        return image;
    }

    public void setPressedImage(Image image) {
        this.pressedImage = image;
        fitTo(image);
    }

    public void setPressImage(Image image) {
        setPressedImage(image);
    }

    public void setDownImage(Image image) {
        setPressedImage(image);
    }

    public void setDisabledImage(Image image) {
        this.disabledImage = image;
        fitTo(image);
    }

    /** A picture drawn under the button's image. */
    public void setBackground(Image background) {
        this.background = background;
        fitTo(background);
    }

    public void setBackgroundImage(Image background) {
        setBackground(background);
    }

    /** An icon drawn at the centre of the button, over its image. */
    public void setIcon(Image icon) {
        this.icon = icon;
        // A button given no size and no picture takes its icon's size, so it can be tapped; like a
        // label's, that size gives way to a label or picture set later.
        if (icon != null && width == 0 && height == 0 && image == null && background == null) {
            setSize(icon.getWidth(), icon.getHeight());
            sizedByText = true;
        }
    }

    /** A locked button keeps its normal image when pressed; it still takes touches. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setText(String text) {
        this.text = text;
        // A button given no size and no picture takes the size of its label, so it can be tapped.
        if (text != null && (sizedByText || (width == 0 && height == 0 && image == null && background == null))) {
            setSize((int) paint.measureText(text) + 24, (int) paint.getTextSize() + 20);
            sizedByText = true;
        }
    }

    @Override
    public void setSize(int width, int height) {
        sizedByText = false;
        super.setSize(width, height);
    }

    public String getText() {
        return text;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    /** The label takes the given paint's size, colour and face. */
    public void setFont(Paint font) {
        if (font != null) {
            paint.set(font);
            textColor = font.getColor();
        }
    }

    public void setLabel(String label) {
        setText(label);
    }

    /** A button without a size (or sized only by its label) takes the size of its first image. */
    protected void fitTo(Image image) {
        if (image != null && (sizedByText || (width == 0 && height == 0))) {
            setSize(image.getWidth(), image.getHeight());
        }
    }

    /** The image for the current state: disabled, pressed (or selected), else normal. */
    protected Image currentImage() {
        if (!isEnabled() && disabledImage != null) {
            return disabledImage;
        }
        if ((isPressed() || isSelected()) && !locked && pressedImage != null) {
            return pressedImage;
        }
        return image;
    }

    /** Placeholder colour of a button without images: grey disabled, gold pressed, blue normal. */
    protected int boxColor() {
        if (!isEnabled()) {
            return 0xFF777777;
        }
        if (isPressed() || isSelected()) {
            return 0xFFB8860B;
        }
        return 0xFF1E4E8C;
    }

    @Override
    public void drawFrame(GL10 gl) {
        if (!isVisible()) {
            return;
        }
        if (background != null) {
            background.draw(gl, getX(), getY(), 20);
        }
        Image img = currentImage();
        if (img != null) {
            img.draw(gl, getX(), getY(), 20);
        } else if (background == null && getWidth() > 0 && getHeight() > 0) {
            Graphics.get(gl).fillRect(gl, getX(), getY(), getWidth(), getHeight(), boxColor());
        }
        if (icon != null) {
            icon.draw(gl, getX() + getWidth() / 2, getY() + getHeight() / 2, CENTER);
        }
        drawLabel(gl);
    }

    protected void drawLabel(GL10 gl) {
        if (text != null && text.length() > 0) {
            paint.setColor(isEnabled() ? textColor : Color.LTGRAY);
            Graphics.get(gl).drawString(gl, text, getX() + getWidth() / 2, getY() + getHeight() / 2, CENTER, paint);
        }
    }
}
