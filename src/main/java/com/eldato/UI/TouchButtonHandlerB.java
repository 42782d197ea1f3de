package com.eldato.UI;

import android.view.MotionEvent;

class TouchButtonHandlerB implements TouchListener {
    final ShopPanel panel;

    TouchButtonHandlerB(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; tab 1 is selected only on release.
        if (event.getAction() == 0) {
            panel.tabOneButton.setPressed(true);
        } else if (event.getAction() == 1) {
            panel.tabOneButton.setPressed(false);
            panel.currentTab = 1;
        }
        return true;
    }
}
