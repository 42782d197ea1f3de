/*
 * Click handler selecting tab mode 1: the first tab button shows the tabOneName image and the
 * second shows tabTwoName, each using the same image when pressed.
 */
package com.eldato.UI;

class ShowFirstTabHandler implements ClickListener {
    final LotteryScreen owner;

    ShowFirstTabHandler(LotteryScreen owner0) {
        owner = owner0;
    }

    @Override
    public boolean onClick(Widget widget) {
        owner.tabMode = 1;
        owner.tabOneGroup.setImage(owner.tabOneName);
        owner.tabOneGroup.setPressedImage(owner.tabOneName);
        owner.tabTwoGroup.setImage(owner.tabTwoName);
        owner.tabTwoGroup.setPressedImage(owner.tabTwoName);
        return true;
    }
}
