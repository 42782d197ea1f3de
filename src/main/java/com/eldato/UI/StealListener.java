package com.eldato.UI;

/**
 * The growth panel's dig-up button: removes the growing crop (1806).
 */
class StealListener implements ClickListener {
    final HerbGardenView owner;

    StealListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.sendRemovePlotRequest(owner.selectedFieldIndex);
        return true;
    }
}
