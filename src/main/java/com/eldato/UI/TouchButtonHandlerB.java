/*
 * Touch handler for the tab-one button. It shows a pressed look while held and makes tab 1 current
 * on release, so ShowPositionHandler falls back to offset 8.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class TouchButtonHandlerB implements TouchListener {
    final ShopPanel panel;

    TouchButtonHandlerB(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        // Tab 1 is selected only on release.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            panel.tabOneButton.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            panel.tabOneButton.setPressed(false);
            panel.currentTab = 1;
        }
        return true;
    }
}
