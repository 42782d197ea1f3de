/*
 * Handles the back button of the race scene by going up one level. From the lobby it closes the
 * whole scene. From the stake or result state it returns to the lobby. Any other state only hides
 * the note view.
 */
package com.eldato.UI;

class BackClick implements ClickListener {
    final RaceScene outer;

    BackClick(RaceScene parent) {
        this.outer = parent;
    }

    @Override
    public boolean onClick(Widget button) {
        outer.noteView.setShowing(false);
        if (outer.sceneState == outer.stateLobby) {
            RaceScene.instance.close();
            return true;
        }
        if (outer.sceneState == outer.stateStake) {
            outer.infoBox = null;
            outer.sceneState = outer.stateLobby;
            outer.firstInOut = true;
            return true;
        }
        if (outer.sceneState == outer.stateResult) {
            outer.sceneState = outer.stateLobby;
            outer.firstInOut = true;
            return true;
        }
        return true;
    }
}
