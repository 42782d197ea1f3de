/*
 * Applies pushed reports of another player's action on the local player's herb garden. The 251
 * payload is parsed into an actor name, crop id, operation type and result. Each plot of the self
 * role's farm with that crop id then gets the matching flag or crop state, and some cases post a
 * public notice stamped with the push time. All state is written directly into GameData's self
 * team role.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.ResultListener;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;

/**
 * 仙草园推送处理器
 * 接收251号推送，处理他人对自己仙草园的操作结果（除草/浇水/施肥/注灵/蹭取）
 */
final class PlantPushHandler implements ResultListener {
    final HerbGardenView owner;

    PlantPushHandler(HerbGardenView owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(int eventId, String jsonData, boolean success, long timestamp) {
        // Any other event id, or a failed 251, goes to CityScene's error handler with the raw data
        // and stops here.
        if (eventId != 251 || !success) {
            // 其他事件交给CityScene处理
            if (CityScene.getInstance() != null) {
                CityScene.getInstance().handleNetworkError(jsonData);
            }
            return;
        }

        DebugLog.verbose("仙草园", "推送" + jsonData);

        try {
            JSONArray dataArray = new JSONArray(jsonData);
            if (dataArray == null) {
                return;
            }

            // Defaults stay when the array is short, e.g. a 3-element array leaves operationType
            // at -1, which matches no branch below.
            String actionName = ""; // 操作者名字
            int cropId = -1;        // 作物ID
            int operationType = -1; // 操作类型编号
            int result = -1;        // 操作结果

            // 解析推送数据
            for (int i = 0; i < dataArray.length(); i++) {
                // Index 0 is read and discarded. Indices 1 to 4 hold the name, crop id, operation
                // type and a comma list.
                if (i == 0) {
                    dataArray.optInt(0);
                }
                if (i == 1) {
                    actionName = dataArray.optString(1);
                }
                if (i == 2) {
                    cropId = dataArray.optInt(2);
                }
                if (i == 3) {
                    operationType = dataArray.optInt(3);
                }
                if (i == 4) {
                    // Only the first number of the comma list counts, e.g. "1,5" gives result 1. A
                    // null split leaves -1.
                    int[] resultArray = GameUtil.splitInts(dataArray.optString(4), ",");
                    if (resultArray != null) {
                        result = resultArray[0];
                    }
                }
            }

            // 处理不同类型的操作推送
            for (int i = 0; GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots != null
                    && i < GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots.length; i++) {
                // Every plot with a matching crop id is updated and notified. With no plots array,
                // the loop never runs.
                if (GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].getCropId() == cropId) {
                    // Types 1 to 3 only set a plot flag, with no notice and no result check.
                    if (operationType == 1) {
                        // 除草
                        GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].weedFlag = true;
                    } else if (operationType == 2) {
                        // 浇水
                        GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].waterFlag = true;
                    } else if (operationType == 3) {
                        // 施肥
                        GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].pestFlag = true;
                    } else if (operationType == 4) {
                        // 注灵
                        if (result == 1) {
                            // Type 4 changes the plot only when result is 1: it sets fertFlag,
                            // sets crop state 1 and posts a notice with the actor, crop name and
                            // level.
                            GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].fertFlag = true;
                            GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.setState(1);
                            // 注灵成功提示
                            MessageManager2.getInstance().addNoticeSimple("仙草园",
                                    "<0xff9afc00>" + actionName + "</>成功为你<0xff9afc00>"
                                            + GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.getName()
                                            + " "
                                            + GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.getLevel()
                                            + "</>进行了注灵！",
                                    0, timestamp, MessageManager2.TYPE_PUBLIC);
                        }
                    } else if (operationType == 5) {
                        // 蹭取
                        if (result == 1) {
                            // Type 5 marks the plot stolen and sets crop state 2 only when result
                            // is 1, but its notice is posted whatever the result.
                            GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].stolen = true;
                            GameData.getInstance().teamRoles[GameData.selfIndex].farm.plots[i].crop.setState(2);
                        }
                        // 被蹭取提示
                        MessageManager2.getInstance().addNoticeSimple("仙草园",
                                "您仙草园的作物被<0xff9afc00>蹭取</>了，快去收获掉吧。",
                                32, timestamp, MessageManager2.TYPE_PUBLIC);
                    }
                }
            }

        } catch (Exception e) {
            // A parse failure happens before any plot is touched, so nothing changes.
            e.printStackTrace();
        }
    }
}
