package com.eldato.UI;

/**
 * The selected seed's picture: opens its information panel (quality by quality).
 */
class CropSelectListener implements ClickListener {
    final HerbGardenView owner;

    CropSelectListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.isSubPanelOpen = true;
        return true;
    }
}
