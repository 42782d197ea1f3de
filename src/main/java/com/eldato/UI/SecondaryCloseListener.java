package com.eldato.UI;

/**
 * The second close button of the herb garden's panels: back to the garden.
 */
class SecondaryCloseListener implements ClickListener {
    final HerbGardenView owner;

    SecondaryCloseListener(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        HerbGardenView.mode = 10;
        return true;
    }
}
