package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

/**
 * Closes the quick stamina panel of the power panel, as ClosePanelListener closes the power detail.
 */
class ClearHFlagListener implements ClickListener {
    final PowerPanel owner;

    ClearHFlagListener(PowerPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        CityScene.getInstance().resetStatus();
        this.owner.showQuickAddPanel = false;
        return true;
    }
}
