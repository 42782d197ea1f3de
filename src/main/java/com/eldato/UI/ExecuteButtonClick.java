package com.eldato.UI;

class ExecuteButtonClick implements ClickListener {
    final RaceScene outer;

    ExecuteButtonClick(RaceScene panel) {
        this.outer = panel;
    }

    @Override
    public boolean onClick(Widget button) {
        // With no award id yet, a race request is sent; the award is chosen at once only if
        // dataLoaded was already set, which is then cleared.
        if (outer.awardIds == null || outer.awardIds[outer.selectedIndex] == 0) {
            outer.sendRaceRequest();
            if (outer.dataLoaded) {
                RaceScene.chooseAward(outer, outer.awardIds[outer.selectedIndex]);
                outer.dataLoaded = false;
            }
        } else {
            RaceScene.chooseAward(outer, outer.awardIds[outer.selectedIndex]);
        }
        return true;
    }
}
