package com.eldato.UI;

import android.view.MotionEvent;

class TouchInteractListener implements TouchListener {
    final PowerPanel owner;

    TouchInteractListener(PowerPanel powerPanel) {
        this.owner = powerPanel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent motionEvent) {
        // Unfolds the panel on ACTION_DOWN. Other actions are consumed with no effect.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            this.owner.setModeUnfold();
        }
        return true;
    }
}
