package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/**
 * The growth panel's gold button: ripens the crop at once for gold (1805), up to 20 times a day.
 */
class HarvestListener implements ClickListener {
    final HerbGardenView owner;

    HarvestListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (GameData.getInstance().goldHarvestCount < 20) {
            owner.sendSpeedUpRequest(owner.selectedFieldIndex);
        } else {
            MessageBox.showMessage("仙草园", "今日金锭收获次数已用完", null);
        }
        return true;
    }
}
