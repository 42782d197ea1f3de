/*
 * Handed to the loading countdown; when the countdown calls back, it enables the battle view's
 * skip button if the buttons already exist.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class BattleLoadListener implements ActionCallback {
    final FactionBattleView battleView;

    BattleLoadListener(FactionBattleView battleView) {
        this.battleView = battleView;
    }

    @Override
    public void onCallback(int i, String s) {
        if (this.battleView.skipButton != null) {
            this.battleView.skipButton.setEnabled(true);
        }
    }
}
