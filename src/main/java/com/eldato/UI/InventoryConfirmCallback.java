/*
 * Dialog callback that ignores its code and text and asks the inventory screen's parent to
 * refresh.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class InventoryConfirmCallback implements ActionCallback {
    final InventoryScreen screen;

    InventoryConfirmCallback(InventoryScreen screen) {
        this.screen = screen;
    }

    @Override
    public void onCallback(int i, String s) {
        screen.parent.refresh();
    }
}
