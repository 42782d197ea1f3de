/*
 * Runs when the stake confirmation is accepted. If the coin balance covers the selected tier's
 * fee, it records the racer in hoverIdx and sends the stake; otherwise it shows a shortage tip.
 * Either way the trace is saved as a type-3 log.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class PlayerSelectListener implements ActionCallback {
    final int index;
    final ButtonClickHandler parent;

    PlayerSelectListener(ButtonClickHandler handler, int index) {
        this.parent = handler;
        this.index = index;
    }

    @Override
    public void onCallback(int action, String result) {
        String str = "时间:" + RaceScene.formatTime(GameData.getServerTime());
        String buffer = str + "第几了第几个tempIndex：" + index;
        buffer = buffer + "状态 currentState == SELECTPLAYERSTATE";
        // A balance equal to the fee is enough. The fee itself is deducted in NetResultHandler
        // when the 1402 response succeeds.
        if (GameData.getInstance().getCoin() >= RaceScene.stakeFees[parent.screen.selectedIdx]) {
            parent.screen.hoverIdx = index;
            buffer = buffer +  "selectPlayerButtonIndex:" + parent.screen.hoverIdx;
            // The server gets a 1-based racer number, while hoverIdx keeps the 0-based index the
            // 1402 handler uses.
            RaceScene.sendStake(parent.screen, parent.screen.todayResultIds[parent.screen.selectedIdx], index + 1);
            DebugLog.print("=====tempIndex=========" + index);
        } else {
            buffer = buffer + "金锭不足，无法押宝! ";

            MessageBox.showTip("提示", "金锭不足，无法押宝! ", null);
        }
        RaceScene.saveLog("", buffer, "", 3);

    }
}
