package com.eldato.UI;

import android.view.MotionEvent;

/**
 * Sees each touch that lands on the widget it is set on, before the widget's own handling. Returns
 * true when it took the touch.
 */
public interface TouchListener {
    boolean onTouch(Widget widget, MotionEvent event);
}
