/*
 * Click handler for the summon button that chooses between a ten-times summon, a free single
 * summon and a paid single summon. Paid paths compare coins with panel.summonCost, the value
 * SummonButtonHandler last stored. They show a confirmation unless the matching static flag has
 * been turned off by its don't-ask-again callback. On the non-999 paths, each summon first zeroes
 * the five color counters.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class SummonClickHandler implements ClickListener {
    final ShopPanel panel;

    SummonClickHandler(ShopPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onClick(Widget widget) {
        // Channels ending in 999 only get the free single summon while the daily count lasts.
        if (!App.channelId.endsWith("999")) {
            if (panel.tenTimesCheckBox.isChecked()) {
                if (GameData.getInstance().getCoin() >= panel.summonCost) {
                    // SummonNoAskToggle can clear this flag so that later ten-times summons skip
                    // the dialog.
                    if (ShopPanel.confirmTenSummon) {
                        MessageBox.confirm("请神",
                                "使用" + panel.summonCost
                                + "金锭进行10次请神|是否确定？",
                                "不再询问",
                                new SummonConfirmCallback(this), null,
                                new SummonNoAskToggle(this), 0, 0);
                    } else {
                        panel.whiteCount = 0;
                        panel.greenCount = 0;
                        panel.blueCount = 0;
                        panel.purpleCount = 0;
                        panel.orangeCount = 0;
                        panel.summonTen();
                    }
                } else {
                    MessageBox.showTip("提示", "金锭不足，无法快速请神！", null);
                }
            } else {
                // While currentCount is below maxCount, a single summon needs no coins or prompt;
                // e.g. with 2 of 3 used it still goes straight through.
                if (GameData.getInstance().currentCount < GameData.getInstance().maxCount) {
                    panel.whiteCount = 0;
                    panel.greenCount = 0;
                    panel.blueCount = 0;
                    panel.purpleCount = 0;
                    panel.orangeCount = 0;
                    panel.summonOnce();
                } else if (GameData.getInstance().getCoin() >= panel.summonCost) {
                    if (ShopPanel.confirmSummon) {
                        MessageBox.confirm("请神",
                                "使用" + panel.summonCost
                                + "金锭进行请神|是否确定？",
                                "不再询问",
                                new SummonCancelCallback(this), null,
                                new SummonNoAskToggleB(this), 0, 0);
                    } else {
                        panel.whiteCount = 0;
                        panel.greenCount = 0;
                        panel.blueCount = 0;
                        panel.purpleCount = 0;
                        panel.orangeCount = 0;
                        panel.summonOnce();
                    }
                } else {
                    MessageBox.showTip("提示", "金锭不足，无法请神！", null);
                }
            }
        } else {
            if (GameData.getInstance().currentCount < GameData.getInstance().maxCount) {
                panel.summonOnce();
            } else {
                MessageBox.showTip("提示", "今日请神次数已用完！", null);
            }
        }
        return true;
    }
}
