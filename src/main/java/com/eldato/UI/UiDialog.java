package com.eldato.UI;

import android.content.Context;
import android.view.MotionEvent;

/**
 * A popup panel that a screen draws over itself (calling draw and onTouch) until it is done: a
 * tap outside the panel closes it, a tap inside goes to the panel's own handling.
 */
public class UiDialog extends Widget {

    public UiDialog(Context context) {
        super(context);
    }

    public boolean isDone() {
        return isClosed();
    }

    public boolean isFinished() {
        return isClosed();
    }

    @Override
    public boolean handleTouch(MotionEvent event) {
        if (isClosed()) {
            return false;
        }
        if (!contains((int) event.getX(), (int) event.getY())) {
            if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                setClosed(true);
            }
            return true;
        }
        super.handleTouch(event);
        return true;
    }
}
