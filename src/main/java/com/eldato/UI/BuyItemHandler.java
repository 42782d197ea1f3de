/*
 * Click handler that takes the item key at the screen's selected index; when
 * LotteryScreen.canBuyItem allows it, the key goes to the city scene's overlay. The click is
 * always consumed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class BuyItemHandler implements ClickListener {
    final LotteryScreen owner;

    BuyItemHandler(LotteryScreen owner0) {
        owner = owner0;
    }

    @Override
    public boolean onClick(Widget widget) {
        if(LotteryScreen.canBuyItem(owner, LotteryScreen.itemKeys[owner.selectedIndex])) {
            CityScene.getInstance().setOverlayAndReset(LotteryScreen.itemKeys[owner.selectedIndex]);
        }

        return true;
    }
}
