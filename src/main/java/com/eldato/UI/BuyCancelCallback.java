/*
 * Dialog callback that ignores its arguments and runs the copper purchase on the SettingPanel
 * reached through BuyTimesClick.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class BuyCancelCallback implements ActionCallback {
    final BuyTimesClick owner;

    BuyCancelCallback(BuyTimesClick owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.owner.buyCopper();
    }
}
