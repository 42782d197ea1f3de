/*
 * Click handler selecting tab mode 2: the two tab buttons swap images, so the first shows
 * tabTwoName and the second tabOneName, each using the same image when pressed.
 */
package com.eldato.UI;

class ShowSecondTabHandler implements ClickListener {
    final LotteryScreen owner;

    ShowSecondTabHandler(LotteryScreen owner0) {
        owner = owner0;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.tabMode = 2;
        owner.tabOneGroup.setImage(owner.tabTwoName);
        owner.tabOneGroup.setPressedImage(owner.tabTwoName);
        owner.tabTwoGroup.setImage(owner.tabOneName);
        owner.tabTwoGroup.setPressedImage(owner.tabOneName);
        return true;
    }
}
