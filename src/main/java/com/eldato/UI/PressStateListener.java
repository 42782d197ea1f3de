package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.CityScene;

class PressStateListener implements TouchListener {
    final PowerPanel owner;

    PressStateListener(PowerPanel powerPanel) {
        this.owner = powerPanel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent motionEvent) {
        // Only on ACTION_DOWN: switches to menu mode 1 and marks the award closed rather than
        // open.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.owner.menuMode = 1;
            CityScene.getInstance().awardClosed = true;
            CityScene.getInstance().awardOpen = false;
        }
        return true;
    }
}
