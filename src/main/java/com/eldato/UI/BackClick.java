package com.eldato.UI;

class BackClick implements ClickListener {
    final RaceScene outer;

    BackClick(RaceScene parent) {
        this.outer = parent;
    }

    @Override
    public boolean onClick(Widget button) {
        // The result panel is hidden on every back press, whatever the state.
        outer.resultPanel.setShowing(false);
        if (outer.sceneState == outer.stateMain) {
            RaceScene.instance.close();
            return true;
        }
        if (outer.sceneState == outer.stateDetail) {
            outer.selectedDetail = null;
            outer.sceneState = outer.stateMain;
            // Detail and result both return to main with firstInOut set; from main, back closes
            // the scene.
            outer.firstInOut = true;
            return true;
        }
        if (outer.sceneState == outer.stateResult) {
            outer.sceneState = outer.stateMain;
            outer.firstInOut = true;
            return true;
        }
        return true;
    }
}
