/*
 * Sets the shared static askBeforeBuy flag from a dialog result: 1 stops the purchase prompt, and
 * any other value keeps it on for every SettingPanel.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class BuyConfirmCallback implements ActionCallback{
    final BuyTimesClick owner;
    BuyConfirmCallback(BuyTimesClick owner)
    {
        this.owner = owner;
    }
    @Override
    public void onCallback(int i, String s)
    {
        if(i == 1)
            SettingPanel.askBeforeBuy = false;
        else
            SettingPanel.askBeforeBuy = true;
    }
}
