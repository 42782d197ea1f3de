/*
 * Toggles the bag between its two display modes when a touch is released, swapping the switch
 * button image and flagging the owner to refresh. Every touch event is consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class SwitchTouchListener implements TouchListener {
    final BagUI owner;

    SwitchTouchListener(BagUI owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        // On ACTION_UP the selection resets to the first cell and any mode other than 1
        // becomes 1.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.owner.selectedIndex = 0;
            this.owner.selectedCol = 0;
            this.owner.selectedRow = 0;
            this.owner.needRefresh = true;
            // BagUI.mode is static, so the toggle applies to every BagUI instance; switching to 2
            // shows bgImage01.
            if (BagUI.mode == 1) {
                this.owner.switchButton.setImage(this.owner.bgImage01);
                BagUI.mode = 2;
            } else {
                this.owner.switchButton.setImage(this.owner.bbbg02Image);
                BagUI.mode = 1;
            }
        }
        return true;
    }
}
