/*
 * Runs the award choice for the selected index in the race scene.
 */
package com.eldato.UI;

class ExecuteButtonClick implements ClickListener {
    final RaceScene outer;

    ExecuteButtonClick(RaceScene panel) {
        this.outer = panel;
    }

    @Override
    public boolean onClick(Widget button) {
        // With no stake list or a zero stake id, a race request is sent first, and chooseAward
        // runs only if dataLoaded is already true, which it then clears. A nonzero id goes to
        // chooseAward at once.
        if (outer.stakeIds == null || outer.stakeIds[outer.selectedIdx] == 0) {
            outer.sendRaceRequest();
            if (outer.dataLoaded) {
                RaceScene.chooseAward(outer, outer.stakeIds[outer.selectedIdx]);
                outer.dataLoaded = false;
            }
        } else {
            RaceScene.chooseAward(outer, outer.stakeIds[outer.selectedIdx]);
        }
        return true;
    }
}
