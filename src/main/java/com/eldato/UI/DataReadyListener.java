/*
 * When its callback fires, inverts the config entries into screen.order and sets orderReady,
 * ignoring action and result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class DataReadyListener implements ActionCallback {
    final RaceScene screen;

    DataReadyListener(RaceScene scene) {
        this.screen = scene;
    }

    @Override
    public void onCallback(int action, String result) {
        screen.order = new int[screen.config.entries.length];
        for (int i = 0; i < screen.config.entries.length; i++) {
            // Slot and value are both 1-based, so slot 3 with value 1 gives order[2] = 0. A slot
            // outside 1..length throws.
            screen.order[screen.config.entries[i].slot - 1] = screen.config.entries[i].value - 1;
        }
        screen.orderReady = true;
    }
}
