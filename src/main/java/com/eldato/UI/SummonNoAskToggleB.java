/*
 * Same toggle for the paid single summon: code 1 clears static confirmSummon so the prompt is
 * skipped, and other codes restore it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SummonNoAskToggleB implements ActionCallback {
    final SummonClickHandler owner;

    SummonNoAskToggleB(SummonClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        if (i == 1)
            ShopPanel.confirmSummon = false;
        else
            ShopPanel.confirmSummon = true;
    }
}
