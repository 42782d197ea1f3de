package com.eldato.UI;

/**
 * The rules button of the stake view: opens the player info box, which then takes every touch of
 * the stake view until it is closed.
 */
class RulesButtonListener implements ClickListener {
    final RaceScene owner;

    RulesButtonListener(RaceScene owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.infoBoxVisible = true;
        return true;
    }
}
