package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Widgets handled as one: drawn in the order they were added, and a touch goes to them from the
 * last added (drawn on top) down until one takes it.
 */
public class ButtonGroup extends Widget {

    private final List<Widget> members = new ArrayList<Widget>();

    public ButtonGroup(Context context) {
        super(context);
    }

    public void add(Widget widget) {
        if (widget != null) {
            members.add(widget);
        }
    }

    public void remove(Widget widget) {
        members.remove(widget);
    }

    @Override
    public void drawFrame(GL10 gl) {
        for (Widget w : new ArrayList<Widget>(members)) {
            w.draw(gl);
        }
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        if (!isVisible() || !isEnabled()) {
            return false;
        }
        List<Widget> copy = new ArrayList<Widget>(members);
        for (int i = copy.size() - 1; i >= 0; i--) {
            if (copy.get(i).onTouch(event)) {
                return true;
            }
        }
        return false;
    }
}
