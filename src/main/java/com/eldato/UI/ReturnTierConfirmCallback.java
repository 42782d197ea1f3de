/*
 * Confirm callback for returning tier stones. It checks copper money against the cost computed
 * when the dialog opened and, if there is enough, resets the rank of the partner selected at
 * confirm time.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;

class ReturnTierConfirmCallback implements ActionCallback {
    final ReturnTierTouchHandler outer;
    final int cost;

    ReturnTierConfirmCallback(ReturnTierTouchHandler outer, int cost) {
        this.outer = outer;
        this.cost = cost;
    }

    @Override
    public void onCallback(int i, String s) {
        // The money value from getMoney is narrowed to int before the comparison.
        int copperCoins = (int) GameData.getInstance().getMoney();
        if (copperCoins >= cost) {
            outer.panel.resetRank(outer.panel.partners[outer.panel.selectedIndex].getId());
        } else {
            MessageBox.showTip("提示", "铜钱不足！", null);
        }
    }
}
