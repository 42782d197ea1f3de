/*
 * Draws and handles the sex choice of role creation as two radio options side by side, placed at
 * 450, 250, with 1 for the first option and 2 for the second. Each option is a radio image
 * followed by its label, and both its width and height come from the unchecked image, so the
 * widget's size follows that image. The static side loads once, draws centred on screen and drops
 * a shared backdrop, apart from any instance.
 */
package com.eldato.UI;

import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.engine.GameUtil;
import com.eldato.engine.graphics.Graphics;
import com.eldato.engine.graphics.Image;
import com.eldato.engine.graphics.ImageLoader;

import javax.microedition.khronos.opengles.GL10;

/**
 * The role creation's choice of sex: two radio options, man (1) and woman (2), the man chosen
 * first. Its class side keeps the backdrop that the login screen's forms are drawn on.
 */
public class RoleSelectView extends Widget {
    static final byte SEX_MAN = 1;
    static final byte SEX_WOMAN = 2;
    private static final String BACKGROUND = "/ui/login_bg.png";
    private static final String[] LABELS = {"男", "女"};
    private static Image background;

    private final Image radioImage;
    private final Image radioCheckedImage;
    private final Paint paint;
    /**
     * Starts at 1, so the first option shows checked until a release picks the other.
     */
    private byte sex = SEX_MAN;

    public RoleSelectView(Context context) {
        super(context);
        radioImage = ImageLoader.load("/ui/menu_btn_radup.png", LoginView.getScreenId());
        radioCheckedImage = ImageLoader.load("/ui/menu_btn_radpress.png", LoginView.getScreenId());
        paint = GameUtil.createPaint(Paint.Style.FILL, 20F);
        paint.setColor(0xffffffff);
        setPosition(450, 250);
        setSize(optionWidth() * 2, optionHeight());
    }

    public static void loadBackground() {
        if (background == null) {
            background = ImageLoader.load(BACKGROUND, LoginView.getScreenId());
        }
    }

    public static void releaseBackground() {
        background = null;
    }

    public static void drawBackground(GL10 gl) {
        if (background != null) {
            background.draw(gl, Graphics.getScreenWidth() / 2, Graphics.getScreenHeight() / 2, 3);
        }
    }

    /** 1 man, 2 woman. */
    byte getSex() {
        return sex;
    }

    private int optionWidth() {
        // Radio image width plus 60 for the label; with no image, 40 + 60 = 100.
        return (radioImage != null ? radioImage.getWidth() : 40) + 60;
    }

    private int optionHeight() {
        return radioImage != null ? radioImage.getHeight() : 40;
    }

    @Override
    public void draw(GL10 gl) {
        for (int i = 0; i < LABELS.length; i++) {
            int x = getX() + i * optionWidth();
            Image image = sex == i + 1 ? radioCheckedImage : radioImage;
            if (image != null) {
                image.draw(gl, x, getY(), 20);
            }
            // The label is placed 50 before the option's right edge: a 100 wide option at x 450
            // puts it at 500, half the option's height down.
            Graphics.get(gl).drawString(gl, LABELS[i], x + optionWidth() - 50, getY() + optionHeight() / 2, 6, paint);
        }
    }

    /** A release on an option chooses it. */
    @Override
    public boolean handleTouch(MotionEvent event) {
        int px = (int) event.getX();
        int py = (int) event.getY();
        for (int i = 0; i < LABELS.length; i++) {
            int x = getX() + i * optionWidth();
            // Any action inside an option is consumed, but only ACTION_UP changes the choice, so a
            // press that slides off before its release leaves the choice as it was.
            if (GameUtil.intersects(x, getY(), optionWidth(), optionHeight(), px, py, 1, 1)) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sex = (byte) (i + 1);
                }
                return true;
            }
        }
        return false;
    }
}
