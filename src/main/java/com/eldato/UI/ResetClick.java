/*
 * Reset button of the race scene: it only clears infoData and infoBox and raises resetRequested,
 * always returning true.
 */
package com.eldato.UI;

class ResetClick implements ClickListener {
    final RaceScene outer;

    ResetClick(RaceScene panel) {
        this.outer = panel;
    }

    @Override
    public boolean onClick(Widget button) {
        outer.infoData = null;
        outer.infoBox = null;
        outer.resetRequested = true;
        return true;
    }
}
