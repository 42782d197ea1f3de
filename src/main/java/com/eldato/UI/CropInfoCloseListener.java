package com.eldato.UI;

/**
 * The close button of the herb garden's crop information panel.
 */
class CropInfoCloseListener implements ClickListener {
    final HerbGardenView owner;

    CropInfoCloseListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.isSubPanelOpen = false;
        return true;
    }
}
