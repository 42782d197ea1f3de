/*
 * Click handler that moves the game view to a function location read from GameData. It uses offset
 * 8 by default and 50 when tab 2 is current, as TouchButtonHandler sets.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShowPositionHandler implements ClickListener {
    final ShopPanel panel;

    ShowPositionHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        int offset = 8;
        if (panel.currentTab == 2) {
            offset = 50;
        }
        int x = GameData.getInstance().getFunctionX(offset);
        int y = GameData.getInstance().getFunctionY(offset);
        App.getInstance().getGameView().goTo(x, y);
        return true;
    }
}
