package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/**
 * The growth panel's gold button: ripens the crop at once for gold (1805), up to 20 times a day,
 * when the role has the gold it costs.
 */
class HarvestListener implements ClickListener {
    final HerbGardenView owner;

    HarvestListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.selectedCrop != null && GameData.getInstance().getCoin() < owner.selectedCrop.getGoldCost()) {
            MessageBox.showMessage("仙草园", "金锭不足", null);
        } else if (GameData.getInstance().goldHarvestCount < 20) {
            owner.sendSpeedUpRequest(owner.selectedFieldIndex);
        } else {
            MessageBox.showMessage("仙草园", "今日金锭收获次数已用完", null);
        }
        return true;
    }
}
