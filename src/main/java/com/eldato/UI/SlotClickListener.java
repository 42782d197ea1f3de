package com.eldato.UI;

/**
 * The tap area of one plot of the herb garden. In a friend's garden a tap only selects the crop.
 */
class SlotClickListener implements ClickListener {
    final HerbGardenView owner;
    final int index;

    SlotClickListener(HerbGardenView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.handlePlotTap(owner.isVisiting, index);
        return true;
    }
}
