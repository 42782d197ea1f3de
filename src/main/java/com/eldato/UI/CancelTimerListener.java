/*
 * Callback that ends an activity's pending countdown: it shows PowerPanel function 72 again,
 * unhides the activity, ends its session and removes the timer from the DialogManager.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

final class CancelTimerListener implements ActionCallback {
    final ActivityInfo owner;

    CancelTimerListener(ActivityInfo owner0) {
        owner = owner0;
    }

    @Override
    public void onCallback(int code, String message) {
        // Acts only while pendingTimer is set, so a repeated call does nothing.
        if(owner.pendingTimer != null) {
            PowerPanel.getCurrent().setFunctionVisible(72, true);
            owner.hidden = false;
            owner.sessionActive = false;
            DialogManager.getInstance().removeDialog(owner.pendingTimer);
            owner.pendingTimer = null;
        }
    }
}
