/*
 * Click handler that resets the city scene's status and hides the power panel's detail view,
 * always reporting the click as handled.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class ClosePanelListener implements ClickListener {
    final PowerPanel owner;

    ClosePanelListener(PowerPanel powerPanel) {
        this.owner = powerPanel;
    }

    @Override
    public boolean onClick(Widget widget) {
        CityScene.getInstance().resetStatus();
        this.owner.showPowerDetail = false;
        return true;
    }
}
