/*
 * Confirm handler for quick power adds. While the panel has a quickAddTimer, each call sends the
 * add-power request. Once the timer reports finished, it is removed from DialogManager and
 * cleared, so later calls send nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.CityScene;

class TaskResultCallback implements ActionCallback {
    final PowerPanel owner;

    TaskResultCallback(PowerPanel powerPanel) {
        this.owner = powerPanel;
    }

    @Override
    public void onCallback(int i, String str) {
        if (this.owner.quickAddTimer != null) {
            CityScene.getInstance().sendAddPower5Min();
            if (this.owner.quickAddTimer.isFinished()) {
                DialogManager.getInstance().remove(this.owner.quickAddTimer);
                this.owner.quickAddTimer = null;
            }
        }
    }
}
