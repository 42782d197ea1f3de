/*
 * Countdown callback that makes the battle screen's skip button visible, ignoring the code and
 * message, and does nothing while that button is still null.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class BattleCallback implements ActionCallback {
    final BattleScreen2 owner;

    BattleCallback(BattleScreen2 battleScreen2) {
        owner = battleScreen2;
    }

    @Override
    public void onCallback(int i, String s) {
        if (owner.skipButton != null) {
            owner.skipButton.setVisible(true);
        }
    }
}
