/*
 * Click handler that closes the owning LotteryScreen and consumes the click.
 */
package com.eldato.UI;

class CloseButtonHandler2 implements ClickListener {
    final LotteryScreen owner;

    CloseButtonHandler2(LotteryScreen owner0) {
        owner = owner0;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.close();
        return true;
    }
}
