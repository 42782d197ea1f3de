/*
 * Dialog callback that zeroes the panel's five color counters and runs a single summon.
 * SummonClickHandler passes it as the confirm action of the paid single-summon prompt.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SummonCancelCallback implements ActionCallback {
    final SummonClickHandler owner;

    SummonCancelCallback(SummonClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.panel.whiteCount = 0;
        owner.panel.greenCount = 0;
        owner.panel.blueCount = 0;
        owner.panel.purpleCount = 0;
        owner.panel.orangeCount = 0;
        owner.panel.summonOnce();
    }
}
