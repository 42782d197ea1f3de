/*
 * Handles pushed faction fight events by message type. 651 loads a record array into slot 2; 652
 * appends one result row and updates the win and loss counts; 653 replaces the static orderIds
 * list. Any parse error is printed and the event is dropped.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.ResultListener;

import org.json.JSONArray;

class FactionFightPushListener implements ResultListener {
    final FactionFightUI fightUi;

    FactionFightPushListener(FactionFightUI fightUi) {
        this.fightUi = fightUi;
    }

    @Override
    public void onEvent(int msgType, String jsonData, boolean flag, long time) {
        try {
            DebugLog.verboseCall(FactionFightUI.logTag, "PushListener_FactionFightUI", "联网监听act=" + msgType + ",time=" + time + ",strData=" + jsonData);
            if (msgType == 651) {
                JSONArray recordArray = new JSONArray(jsonData);
                FactionFightUI.loadRecords(recordArray, 2);
            } else if (msgType == 652) {
                JSONArray array = new JSONArray(jsonData);
                DebugLog.print("有推送过来=================");
                // A 652 row is taken only while a FactionFightUI instance exists, the EquipPanel
                // is open with type 7, and the row has at least 4 entries.
                if (FactionFightUI.instance != null && EquipPanel.getInstance() != null && EquipPanel.getInstance().type == 7 && array != null && array.length() >= 4) {
                    String resultText = "";
                    if (array.optInt(1) == 1) {
                        resultText = "战胜了";
                        FactionFightUI instance = fightUi;
                        instance.winCount += 1;
                    } else if (array.optInt(1) == 2) {
                        resultText = "惜败于";
                        FactionFightUI instance = fightUi;
                        instance.loseCount += 1;
                    }

                    String[] recordRow = new String[]{array.optString(0), resultText, array.optString(2), String.valueOf(array.optInt(3))};
                    // The appended row is shown right away when no pending view is open; otherwise
                    // refreshPending is set and no refresh happens now.
                    this.fightUi.records = CommonUtil.appendRow(this.fightUi.records, recordRow);
                    if (this.fightUi.pendingView == null) {
                        this.fightUi.refreshRecords();
                    } else {
                        FactionFightUI instance = this.fightUi;
                        instance.refreshPending = true;
                    }
                }
            } else if (msgType == 653) {
                JSONArray array = new JSONArray(jsonData);
                if (array != null) {
                    // orderIds is rebuilt at the array's size, and any non-numeric entry becomes 0
                    // through optInt.
                    FactionFightUI.orderIds = new int[array.length()];

                    for (int index = 0; index < array.length(); ++index) {
                        FactionFightUI.orderIds[index] = array.optInt(index);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
