/*
 * Callback that removes the screen's loseText dialog and clears the reference.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ClearTipListener implements ActionCallback {
    final LotteryScreen owner;

    ClearTipListener(LotteryScreen owner0) {
        owner = owner0;
    }

    @Override
    public void onCallback(int code, String message) {
        DialogManager.getInstance().removeDialog(owner.loseText);
        owner.loseText = null;
    }
}
