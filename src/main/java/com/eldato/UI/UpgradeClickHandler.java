/*
 * Click handler that raises the selected partner's rank by one after checking the top rank, the
 * next rank's data and the currency count. The confirmation dialog wires three callbacks.
 * UpgradeConfirmCallback upgrades and advances the guide, and UpgradeCancelCallback only triggers
 * the guide. NoAskAgainCallback sets the static confirmUpgrade flag that decides whether this
 * dialog appears at all.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.PartnerTable;

class UpgradeClickHandler implements ClickListener {
    final ShopPanel panel;

    UpgradeClickHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // Without a partner list, the click is consumed and nothing happens.
        if (panel.partners != null) {
            byte currentRank = panel.partners[panel.selectedIndex].godPhase;
            int partnerId = panel.partners[panel.selectedIndex].getNum();
            // The maximum comes from the partner's number, not its id.
            int maxRank = PartnerTable.maxLevelOf(partnerId);

            if (currentRank < maxRank) {
                int targetRank = currentRank + 1;

                // Check if there are advancement materials and enough currency
                short[][] splits = AttributeNames.getSkillSet(
                    panel.partners[panel.selectedIndex].getNum(), targetRank);

                // Item counts are read at upgradeCurrencyIndex plus one, so index 0 checks item 1
                // against upgradeCost.
                if (splits != null && splits.length > 0
                        && GameData.getInstance().getItemCount(panel.upgradeCurrencyIndex + 1) >= panel.upgradeCost) {
                    if (ShopPanel.confirmUpgrade) {
                        // Show confirmation dialog
                        MessageBox.confirm("请神",
                                "使用" + panel.upgradeCost + "个" + panel.upgradeCurrencyName
                                + "使" + panel.partners[panel.selectedIndex].name + "升至"
                                + targetRank + "阶|是否确定？",
                                "不再询问",
                                new UpgradeConfirmCallback(this),
                                new UpgradeCancelCallback(this),
                                new NoAskAgainCallback(this), 30, 0);
                    } else {
                        // Upgrade directly
                        panel.upgradeRank(panel.partners[panel.selectedIndex].getId());
                    }
                } else {
                    MessageBox.showTip("提示",
                            "所需" + panel.upgradeCurrencyName + "不足，无法升阶",
                            null);
                }
            } else {
                // Reached when currentRank equals or exceeds maxRank, e.g. rank 10 of 10.
                MessageBox.showTip("提示", "已升至顶阶，无法再升阶！", null);
            }
        }
        return true;
    }
}
