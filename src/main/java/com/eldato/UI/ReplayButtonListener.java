package com.eldato.UI;

/**
 * The replay button of the result view: plays the selected level's race again from the same
 * random sequence, with the staked race's players when one is recorded.
 */
class ReplayButtonListener implements ClickListener {
    final RaceScene owner;

    ReplayButtonListener(RaceScene owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        int level = owner.selectedIdx;
        if (level < 0 || owner.raceSeeds == null) {
            return true;
        }
        owner.resetRaceAnimation();
        if (owner.beforePlayNums != null && owner.beforePlayNums[level] != null
                && owner.beforePlayNums[level].length > 1) {
            owner.setupRace(level, owner.raceSeeds, owner.beforePlayerAnims[level], owner.beforePlayNums[level]);
        } else {
            owner.setupRace(level, owner.raceSeeds, owner.playerAnims[level], owner.playerNums[level]);
        }
        owner.sceneState = owner.stateRace;
        return true;
    }
}
