package com.eldato.UI;

import android.view.MotionEvent;

class TouchButtonHandler implements TouchListener {
    final ShopPanel panel;

    TouchButtonHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; tab 2 is selected only on release.
        if (event.getAction() == 0) {
            panel.tabTwoButton.setPressed(true);
        } else if (event.getAction() == 1) {
            panel.tabTwoButton.setPressed(false);
            panel.currentTab = 2;
        }
        return true;
    }
}
