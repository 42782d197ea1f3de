/*
 * Touch handler for the tab-two button. It shows the button pressed while held and, on release,
 * makes tab 2 current, which ShowPositionHandler reads to pick offset 50.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class TouchButtonHandler implements TouchListener {
    final ShopPanel panel;

    TouchButtonHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        // Tab 2 is selected only on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            panel.tabTwoButton.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            panel.tabTwoButton.setPressed(false);
            panel.currentTab = 2;
        }
        return true;
    }
}
