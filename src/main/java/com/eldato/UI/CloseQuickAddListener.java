/*
 * Click handler that resets the city scene's status and hides the power panel's quick-add view,
 * always reporting the click as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class CloseQuickAddListener implements ClickListener {
    final PowerPanel owner;

    CloseQuickAddListener(PowerPanel powerPanel) {
        this.owner = powerPanel;
    }

    @Override
    public boolean onClick(Widget widget) {
        CityScene.getInstance().resetStatus();
        this.owner.showQuickAddPanel = false;
        return true;
    }
}
