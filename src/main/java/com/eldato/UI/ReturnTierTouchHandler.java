/*
 * Touch handler for the return-stone button. While held it shows the button pressed, and on
 * release it prices the return of the selected partner's tier stones and asks for confirmation.
 * Confirming hands the total to ReturnTierConfirmCallback, which checks money and resets the rank.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.PartnerTable;

class ReturnTierTouchHandler implements TouchListener {
    final ShopPanel panel;

    ReturnTierTouchHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(Widget widget, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            panel.returnStoneButton.setPressed(true);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            panel.returnStoneButton.setPressed(false);
            // With no partner list loaded, a release does nothing beyond clearing the pressed
            // look.
            if (panel.partners != null) {
                byte currentRank = panel.partners[panel.selectedIndex].godPhase;
                // Rank 1 has nothing to return, so only a tip is shown.
                if (currentRank == 1) {
                    MessageBox.showTip("提示", "当前是第一阶！", null);
                } else {
                    int returnAmount = PartnerTable.sumCount(
                            panel.partners[panel.selectedIndex].getNum(), currentRank);
                    String itemName = PartnerTable.itemNameOf(
                            panel.partners[panel.selectedIndex].getStoneType());
                    int priceUnit = PartnerTable.itemPriceOf(
                            panel.partners[panel.selectedIndex].getStoneType());
                    // The total is the unit price times the stone count, e.g. 20 stones at 3 each
                    // cost 60.
                    int totalCost = priceUnit * returnAmount;
                    String tierName = panel.partners[panel.selectedIndex].name;
                    MessageBox.confirm("返还升阶石",
                            "返还" + returnAmount + "颗" + itemName
                            + "将花费<img>/ui/menu_icon_yl.png</>" + totalCost
                            + "|" + tierName + "将回到一阶|是否确定？",
                            new ReturnTierConfirmCallback(this, totalCost),
                            null);
                }
            }
        }
        return true;
    }
}
