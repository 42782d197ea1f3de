/*
 * Reacts to server replies for meridian requests, keyed by type 1301, 1302 and 1303. On success,
 * 1301 plays the upgrade sound, hides both effects and sets actionState 1. 1302 sets actionState
 * 2, starts the upgrade cooldown and refreshes the panels. 1303 sets the own role's active skill
 * to the rank of the meridian whose id is pending. On failure it clears requestPending and offers
 * the reply text to the city scene's error handler. Exceptions are caught and printed.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.Battle;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FunctionOpener;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

/**
 * 服务器应答处理器，分发经脉相关的协议回调。
 */
final class MeridianResponseHandler implements TextListener {
    final MeridianPanel outer;

    MeridianResponseHandler(MeridianPanel panel) {
        this.outer = panel;
    }

    @Override
    public void onText(int type, int code, String response) {
        try {
            // The log looks up the last message sent for this type in NetRequest.lastMessages.
            DebugLog.verbose("经脉", "经脉 " + (String) NetRequest.lastMessages.get(Integer.valueOf(type)) + " result = " + code + " strData = " + response);
            if (code == 0) {
                if (type == 1301) {
                    App.getInstance().playSound(GameData.SOUND_UPGRADE, 100, 1);
                    if (outer.effectLeft != null) {
                        outer.effectLeft.setShown(false);
                    }
                    if (outer.effectRight != null) {
                        outer.effectRight.setShown(false);
                    }
                    // Activating point 8 of the first meridian sets awaitingSwitch, which the 1303
                    // success branch later turns into showSwitchEffect and refreshSkillPanel.
                    if (outer.currentIndex == 0 && outer.slotIndex == 8) {
                        outer.awaitingSwitch = true;
                    }
                    outer.actionState = 1;
                }
                if (1302 == type) {
                    outer.actionState = 2;
                    App.getInstance().playSound(GameData.SOUND_ACTIVATE, 100, 1);
                    // The slot's cooldown in seconds is multiplied by 1000 as a long, so 30 starts a
                    // cooldown of 30000.
                    GameData.getInstance().upgradeCooldown.start(outer.meridians[outer.currentIndex].getDuration(outer.slotIndex) * 1000L);
                    outer.refreshPanels();
                    FunctionOpener.open(11, 1, 1, true);
                    FunctionOpener.open(11, 1, 2, true);
                } else if (type == 1303) {
                    DebugLog.verbose("经脉", "回调：经脉编号：" + outer.pendingMeridianId);
                    // The loop stops at the first meridian with the pending id; if none matches,
                    // only the log happens.
                    for (int i = 0; i < outer.meridians.length; i++) {
                        if (outer.pendingMeridianId == outer.meridians[i].getId()) {
                            GameData.getInstance().teamRoles[GameData.selfIndex].setActiveSkill(outer.meridians[i].getRank());
                            MessageBox.showAlert("切换绝招", "当前绝招已经切换为 " + Battle.getSkillName(outer.meridians[i].getRank()), null);
                            if (outer.awaitingSwitch) {
                                outer.awaitingSwitch = false;
                                outer.showSwitchEffect = true;
                                outer.refreshSkillPanel = true;
                            }
                            break;
                        }
                    }
                }
            } else {
                if (type == 1303) {
                    DebugLog.verbose("经脉", "回调：经脉编号：" + outer.pendingMeridianId);
                }
                outer.requestPending = false;
                // When the city scene handles the error the method returns early, and
                // requestPending has already been cleared just above.
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(response)) {
                    return;
                }
            }
            // A successful 1301 reply leaves requestPending as it is; every other type, and any
            // failure, ends with it cleared.
            if (type != 1301) {
                outer.requestPending = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
