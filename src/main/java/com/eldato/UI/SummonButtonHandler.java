/*
 * Click handler that recomputes the summon cost and colors the cost label by whether the player
 * can afford it. The stored summonCost is the value SummonClickHandler later checks and charges.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GuideManager;

class SummonButtonHandler implements ClickListener {
    final ShopPanel panel;

    SummonButtonHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // While guide step 30 is current, the ten-times box is forced off and only a tip is shown.
        if (GuideManager.getCurrent() != null
                && GuideManager.getCurrent().id == 30) {
            panel.tenTimesCheckBox.setChecked(false);
            MessageBox.showTip("提示", "教程完毕后才可使用！", null);
        } else {
            if (panel.tenTimesCheckBox.isChecked()) {
                panel.summonCost = panel.tenSummonCost();
            } else {
                panel.summonCost = panel.summonCostFor(GameData.getInstance().currentCount);
            }
            // Fewer coins than the cost switch the label to the lack colors; otherwise it gets the
            // normal ones.
            if (GameData.getInstance().getCoin() < panel.summonCost) {
                panel.costLabel.setColor(panel.lackColor);
                panel.costLabel.setShadowColor(panel.lackShadowColor);
            } else {
                panel.costLabel.setColor(panel.normalColor);
                panel.costLabel.setShadowColor(panel.normalShadowColor);
            }
        }
        return true;
    }
}
