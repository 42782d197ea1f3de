/*
 * Don't-ask-again callback for the ten-times prompt: code 1 clears static confirmTenSummon and any
 * other code sets it, which decides whether SummonClickHandler asks again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SummonNoAskToggle implements ActionCallback {
    final SummonClickHandler owner;

    SummonNoAskToggle(SummonClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int i, String s) {
        if (i == 1)
            ShopPanel.confirmTenSummon = false;
        else
            ShopPanel.confirmTenSummon = true;
    }
}
