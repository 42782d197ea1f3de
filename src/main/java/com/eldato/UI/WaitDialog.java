package com.eldato.UI;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;

import com.eldato.engine.graphics.Graphics;

import javax.microedition.khronos.opengles.GL10;

/**
 * The "please wait" box shown while a request is out: a line of text over a dimmed screen that
 * takes every touch until it is hidden. One is shown at a time.
 */
public class WaitDialog extends Widget {

    private static WaitDialog current;
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    WaitDialog(String text) {
        super(UiRoot.getContext());
        this.text = text;
        paint.setTextSize(22);
        paint.setColor(Color.WHITE);
        setSize(UiRoot.getScreenWidth(), UiRoot.getScreenHeight());
        setModal(true);
    }

    /** Shows the box with the given text (replacing one that is showing). */
    public static WaitDialog show(String text) {
        hide();
        WaitDialog d = new WaitDialog(text);
        current = d;
        UiRoot.getInstance().showDialog(d);
        return d;
    }

    /** Hides the box that is showing, if any. */
    public static void hide() {
        WaitDialog d = current;
        current = null;
        if (d != null) {
            d.dismiss();
        }
    }

    public void dismiss() {
        if (current == this) {
            current = null;
        }
        setClosed(true);
        UiRoot.getInstance().dismiss(this);
    }

    @Override
    public void drawFrame(GL10 gl) {
        Graphics.get(gl).fillRect(gl, 0, 0, UiRoot.getScreenWidth(), UiRoot.getScreenHeight(), 0x80000000);
        if (text != null) {
            Graphics.get(gl).drawString(gl, text, UiRoot.getScreenWidth() / 2, UiRoot.getScreenHeight() / 2, 3, paint);
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        return true;
    }
}
