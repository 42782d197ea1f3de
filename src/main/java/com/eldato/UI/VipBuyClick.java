/*
 * Opens payment page 2 for the selected VIP level with payType 1. The amount is the remaining
 * requirement, vipRequirement minus rechargeRmb, divided by 10: for example, 3000 required with
 * 1200 recharged opens the page for 180.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class VipBuyClick implements ClickListener {
    VipBuyClick(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        if (owner.vipList != null) {
            VipItem selected = (VipItem) owner.vipList.getItem(owner.vipList.getSelected());
            if (selected != null) {
                RechargePanel.payType = 1;
                int i = RechargePanel.vipRequirement(selected.level) - GameData.getInstance().rechargeRmb;
                // When nothing remains to pay, the page still opens if vipLevel equals the last
                // entry of vipLevels; otherwise an alert is shown.
                if (i > 0 || i <= 0 && GameData.getInstance().vipLevel == RechargePanel.vipLevels[RechargePanel.vipLevels.length - 1]) {
                    owner.openPayPage(RechargePanel.payType, i / 10);
                    owner.page = 2;
                } else {
                    MessageBox.alert("", "\u5df2\u62e5\u6709\u6b64VIP\u529f\u80fd", null);
                }
            }
        }
        return true;
    }

    final RechargePanel owner;
}
