/*
 * Handles a click that buys copper for SettingPanel after two guards: the count buyMoneyAm must be
 * below maxCopperBuys, and coins must cover copperCost. When askBeforeBuy is set, a confirm dialog
 * runs the purchase through BuyCancelCallback and passes its don't-ask option to
 * BuyConfirmCallback. Otherwise buyCopper runs at once.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

class BuyTimesClick implements ClickListener {
    final SettingPanel owner;

    BuyTimesClick(SettingPanel owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (GameData.getInstance().buyMoneyAm >= owner.maxCopperBuys) {
            MessageBox.alert("", "\u4eca\u65e5\u6b21\u6570\u5df2\u7528\u5b8c\uff01", null);
        } else if (GameData.getInstance().getCoin() < owner.copperCost) {
            MessageBox.alert("", "", null);
        } else {
            if (SettingPanel.askBeforeBuy) {
                String s = CommonUtil.formatChineseNumberSimple((long) owner.copperAmount);
                // short amounts are shown as plain digits
                String s1 = "";
                // For example, 12345 has five digits and is shown as "12345", while 1000000 uses
                // the text from formatChineseNumberSimple.
                if (GameUtil.digitCount(owner.copperAmount) < 6) {
                    s1 = s1 + owner.copperAmount;
                } else {
                    s1 = s1 + s;
                }
                MessageBox.confirm("", "" + owner.copperCost + "</>\u91d1\u952d|\u8d2d\u4e70<img>/ui/menu_icon_yl.png</>" + s1 + "\u94dc\u94b1|\u662f\u5426\u786e\u5b9a\uff1f", "", new BuyCancelCallback(this), null, new BuyConfirmCallback(this), SettingPanel.dontAskOption(), 0);
            } else {
                owner.buyCopper();
            }
        }
        return true;
    }
}
