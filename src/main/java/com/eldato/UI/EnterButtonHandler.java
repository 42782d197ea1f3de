/*
 * Click handler of an ActivityPanel's enter button: when LotteryScreen.canBuyItem allows the
 * panel's activity, the city scene takes that activity as its overlay. The click is always
 * consumed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;

class EnterButtonHandler implements ClickListener {
    final ActivityPanel panel;

    EnterButtonHandler(ActivityPanel panel0) {
        this.panel = panel0;
    }

    @Override
    public boolean onClick(Widget widget) {
        if(LotteryScreen.canBuyItem(panel.owner, panel.info)) {
            CityScene.getInstance().setOverlayAndReset(panel.info);
        }

        return true;
    }
}
