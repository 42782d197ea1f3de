/*
 * Handles three cornucopia replies: 1101 for a single draw, 1102 for the top draw records and 1103
 * for the recent records. A successful draw resets the spin counters and animation, stores the
 * server's total and enters state 2. It then charges a free draw or coins, plus a double charm in
 * double mode. The record replies rebuild the panel's lists from JSON rows.
 */
package com.eldato.UI;

import org.json.JSONArray;
import org.json.JSONException;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Statistics;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;

class DrawResultHandler implements TextListener {
    final CornucopiaPanel owner;

    DrawResultHandler(CornucopiaPanel owner0) {
        owner = owner0;
    }

    @Override
    public void onText(int cmd, int result, String strData) {
        String name;
        JSONArray row;
        if(cmd == 1101) {
            DebugLog.verbose("聚宝盆", "strData 自己抽获==>" + strData);
            if(result == 0) {
                // The spin counters and animation frame restart from 0 before state 2 is set.
                owner.currentItem = 0;
                owner.spinCount = 0;
                owner.menuAnim.setFrame(0);
                try {
                    JSONArray array = new JSONArray(strData);
                    owner.spinTotal = array.optInt(0);
                    GameItem.updateGoods(1101, 1, array.optJSONArray(1), 1);
                }
                catch(Exception e) {
                    owner.spinTotal = GameUtil.parseInt(strData);
                }

                owner.state = 2;
                // freeLottery is decremented in both branches; at or below zero it goes negative,
                // and the new value sets the coin cost, e.g. 0 becomes -1 and getCost(owner, -1)
                // is charged.
                if(GameData.getInstance().freeLottery > 0) {
                    --GameData.getInstance().freeLottery;
                }
                else {
                    --GameData.getInstance().freeLottery;
                    Statistics.record(17, 0);
                    int cost = CornucopiaPanel.getCost(owner, GameData.getInstance().freeLottery);
                    GameData.getInstance().addCoin(1101, 1, -cost);
                }

                // One double charm is spent when double mode was on.
                if(owner.doubleMode) {
                    GameData.getInstance().addDoubleLottery(0, 1, -1);
                }

                // With no coins left, the double option is hidden as well as disabled.
                if(GameData.getInstance().getCoin() <= 0) {
                    owner.doubleOption.setVisible(false);
                    owner.doubleOption.setEnabled(false);
                }
                else {
                    owner.doubleOption.setEnabled(true);
                }

                // Another draw needs a free draw or at least 10 coins; with neither, the draw
                // button is disabled and only back stays enabled.
                boolean canDrawAgain = GameData.getInstance().freeLottery > 0 ? true : GameData.getInstance().getCoin() >= 10 ? true : false;
                if(!canDrawAgain) {
                    owner.taobaoButton.setEnabled(false);
                    owner.backButton.setEnabled(true);
                }
            } else if(result == 1) {
                // Failure codes re-enable both buttons and show the server's text.
                owner.taobaoButton.setEnabled(true);
                owner.backButton.setEnabled(true);
                MessageBox.showMessage("提示", strData, null);
            } else {
                owner.taobaoButton.setEnabled(true);
                owner.backButton.setEnabled(true);
                MessageBox.showMessage("提示", strData, null);
            }
        } else if(cmd == 1102) {
            try {
                DebugLog.verbose("聚宝盆", "strData 自己==>" + strData);
                // The list is cleared before parsing, so a malformed reply leaves it empty or
                // partly filled; each row is (number, flag), and a flag of 1 is passed as true.
                owner.topRecords.clear();
                JSONArray records = new JSONArray(strData);
                for(int index = 0; index < records.length(); ++index) {
                    row = records.optJSONArray(index);
                    boolean flag = row.optInt(1) == 1 ? true : false;
                    owner.addTopRecord(row.optInt(0), flag, false);
                }
                // The draw button is enabled only when canAffordNext allows it.
                if(owner.canAffordNext()) {
                    owner.taobaoButton.setEnabled(true);
                }
                else {
                    owner.taobaoButton.setEnabled(false);
                }
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        } else if(cmd == 1103) {
            try {
                DebugLog.verbose("聚宝盆", "strData ==>" + strData);
                owner.recentRecords.clear();
                JSONArray records = new JSONArray(strData);
                for(int index = 0; index < records.length(); ++index) {
                    row = records.optJSONArray(index);
                    // Rows are (unused, name, count, flag); column 0 is read and discarded.
                    row.optInt(0);
                    name = row.optString(1);
                    int count = row.optInt(2);
                    boolean flag = row.optInt(3) == 1 ? true : false;
                    owner.addRecentRecord(name, count, flag, false);
                }
            }
            catch(JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
