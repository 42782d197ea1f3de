/*
 * Confirm callback for the ten-times prompt: it zeroes the panel's five color counters, then calls
 * summonTen, ignoring the dialog's code and text.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SummonConfirmCallback implements ActionCallback {
    final SummonClickHandler owner;

    SummonConfirmCallback(SummonClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.panel.whiteCount = 0;
        owner.panel.greenCount = 0;
        owner.panel.blueCount = 0;
        owner.panel.purpleCount = 0;
        owner.panel.orangeCount = 0;
        owner.panel.summonTen();
    }
}
