/*
 * Handles the results of land requests sent by MineBattleScreen, dispatching in onText by act
 * code. Result 0 applies a success branch. Any other result shows data2 as a message, and one
 * specific text closes the screen. Every path through onText, including the exception path, clears
 * owner.requestPending so the screen can send its next request. The caller must set targetName and
 * targetMode before the requests that read them (3059 and 3054).
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;

class LandResultHandler implements com.eldato.XianMo_OL.TextListener {
    public int callMode;
    /**
     * Name shown in both the confirm and the failure message of the 3059 tracking reply.
     */
    public String targetName;

    /**
     * Picks how a successful 3054 is paid: 0 takes 30 from power, 1 takes 30 through addEnergy,
     * and any other value charges nothing.
     */
    public int targetMode;

    final MineBattleScreen owner;

    LandResultHandler(MineBattleScreen mine) {
        owner = mine;
    }

    @Override
    public void onText(int act, int result, String data2) {
        try {
            MineBattleScreen.logDebug(
                    owner,
                    "洞天福地网络回调",
                    "act = " + act + " result = " + result + "  strData = "
                            + data2);
            if (result == 0) {
                // Codes 3062 and 3054 both switch to screen 6 and keep data2 for the battle. They
                // differ in battleType (1 here, 2 for 3054).
                if (act == 3062) {
                    owner.currentScreen = 6;
                    owner.stateCode = 1;
                    owner.pendingBattleJson = data2;
                    owner.battleType = 1;
                } else if (act == 3061) {
                    // The guard is paid with getGuardCost, and the new peace end (server time plus
                    // 1800000) is copied onto the first mine in the current area owned by the
                    // player.
                    owner.guardMode = false;
                    GameData.getInstance().addCoin(act, 1,
                            -owner.getGuardCost());
                    GameData.getInstance().peaceCount++;
                    GameData.getInstance().peaceEndTime = GameData.getServerTime() + 1800000L;
                    int i2 = 0;
                    while (true) {
                        if (owner.mineAreas == null
                                || i2 >= owner.mineAreas.length) {
                            break;
                        }
                        if (owner.mineAreas[i2] != null
                                && owner.mineAreas[i2].areaLevel == GameData.getInstance().mineAreaNum) {
                            int i3 = 0;
                            while (true) {
                                if (owner.mineAreas[i2].mines == null
                                        || i3 >= owner.mineAreas[i2].mines.length) {
                                    break;
                                }
                                if (owner.mineAreas[i2].mines[i3].ownerId == GameData
                                        .getInstance().teamRoles[GameData.selfIndex]
                                        .getId()) {
                                    owner.mineAreas[i2].mines[i3].protectEnd = GameData
                                            .getInstance().peaceEndTime;
                                    break;
                                }
                                i3++;
                            }
                            break;
                        } else {
                            i2++;
                        }
                    }
                } else if (act == 3060) {
                    // Restores HP to 100 at the price from getOccupyCost and sets the player's
                    // mine progress to 100 to match.
                    GameData.getInstance().hpPercent = 100;
                    GameData.getInstance().addCoin(act, 1,
                            -owner.getOccupyCost());
                    GameData.getInstance().hpRestoreCount++;
                    int i2 = 0;
                    while (true) {
                        if (owner.mineAreas == null
                                || i2 >= owner.mineAreas.length) {
                            break;
                        }
                        if (owner.mineAreas[i2] != null
                                && owner.mineAreas[i2].areaLevel == GameData.getInstance().mineAreaNum) {
                            int i3 = 0;
                            while (true) {
                                if (owner.mineAreas[i2].mines == null
                                        || i3 >= owner.mineAreas[i2].mines.length) {
                                    break;
                                }
                                if (owner.mineAreas[i2].mines[i3].ownerId == GameData
                                        .getInstance().teamRoles[GameData.selfIndex]
                                        .getId()) {
                                    owner.mineAreas[i2].mines[i3].progress = 100;
                                    break;
                                }
                                i3++;
                            }
                            break;
                        } else {
                            i2++;
                        }
                    }
                } else if (act == 3056) {
                    // The loading percent moves only while screen 0 is showing. After the helpers
                    // load, screen 5 moves on to screen 4.
                    if (owner.currentScreen == 0) {
                        App.getInstance().getLoadingView().setLoadingPercent(80);
                    }
                    MineBattleScreen.loadHelpers(owner, new JSONArray(data2));
                    if (owner.currentScreen == 5) {
                        owner.currentScreen = 4;
                    }
                } else if (act == 3052) {
                    // touchedArea becomes currentAreaNum only after the server accepts, so a
                    // failed request leaves the current area as it was.
                    owner.currentAreaNum = owner.touchedArea;
                    MineBattleScreen.logDebug(
                            owner,
                            "洞天福地",
                            " number = "
                                    + GameData
                                            .getInstance().teamRoles[GameData.selfIndex]
                                            .getLevel());
                    // Code 3052 records the player as owner of slot 1 in the new area, while 3053
                    // uses selectedMineId in the current area.
                    MineBattleScreen.updateMineOwner(
                            owner,
                            act,
                            owner.currentAreaNum,
                            1,
                            GameData.getInstance().teamRoles[GameData.selfIndex]
                                    .name,
                            GameData.getInstance().teamRoles[GameData.selfIndex]
                                    .getId(),
                            GameData.getInstance().teamRoles[GameData.selfIndex]
                                    .getLevel(), -1, -1);
                } else if (act == 3053) {
                    MineBattleScreen.logDebug(
                            owner,
                            "洞天福地",
                            " number = "
                                    + GameData
                                            .getInstance().teamRoles[GameData.selfIndex]
                                            .getLevel());
                    MineBattleScreen.updateMineOwner(
                            owner,
                            act,
                            owner.currentAreaNum,
                            owner.selectedMineId,
                            GameData.getInstance().teamRoles[GameData.selfIndex]
                                    .name,
                            GameData.getInstance().teamRoles[GameData.selfIndex]
                                    .getId(),
                            GameData.getInstance().teamRoles[GameData.selfIndex]
                                    .getLevel(), -1, -1);
                } else if (act == 3054) {
                    owner.currentScreen = 6;
                    owner.stateCode = 1;
                    owner.pendingBattleJson = data2;
                    owner.battleType = 2;
                    if (targetMode == 0) {
                        GameData.getInstance().power = GameData
                                .getInstance().power - 30;
                    } else if (targetMode == 1) {
                        GameData.getInstance().addEnergy(act, 1, -30);
                    }
                } else if (act == 3055) {
                    // touchedArea is committed only on success, as in the 3052 branch.
                    owner.currentAreaNum = owner.touchedArea;
                    MineBattleScreen.applyMineData(owner, owner.currentAreaNum,
                            new JSONArray(data2));
                    // pointCount is the page step passed to findPageOfRole below: area 2 gives 4,
                    // area 3 gives 2, and any other area gives 1.
                    if (owner.currentAreaNum == 2) {
                        owner.pointCount = 4;
                    } else if (owner.currentAreaNum == 3) {
                        owner.pointCount = 2;
                    } else {
                        owner.pointCount = 1;
                    }
                    owner.currentPage = 0;
                    if (owner.mineAreaList != null) {
                        owner.mineAreaList.setSelection(0);
                    }
                    // The point icon is set for page 0 before the player's page is found, so it
                    // shows the first page until the requested scroll happens.
                    owner.selectPointIcon(owner.currentPage);
                    owner.lastTouchFlag = -1;
                    if (owner.mineAreaList != null) {
                        owner.currentPage = owner.findPageOfRole(
                                owner.currentAreaNum,
                                GameData.getInstance().teamRoles[GameData.selfIndex]
                                        .getId(), owner.pointCount);
                        MineBattleScreen.logDebug(owner, "洞天福地", "page  = "
                                + owner.currentPage + "  " + owner.pointCount);
                        owner.scrollRequested = true;
                    }
                    // When returning from the battle screen, the occupy selection is dropped
                    // before screen 5 is shown.
                    if (owner.currentScreen == 6) {
                        owner.occupyMode = false;
                        owner.selectedSlot = -1;
                    }
                    owner.currentScreen = 5;
                } else if (act == 3051) {
                    if (owner.currentScreen == 0) {
                        App.getInstance().getLoadingView().setLoadingPercent(70);
                    }
                    // Power is taken from this reply only once (mineDataLoaded, which also spares
                    // the next opening this request), and only from a non-empty string. After
                    // that, pushes set it directly.
                    if (data2 != null && !"".equals(data2)) {
                        if (!GameData.getInstance().mineDataLoaded) {
                            GameData.getInstance().power = GameUtil
                                    .parseInt(data2);
                            GameData.getInstance().mineDataLoaded = true;
                        }
                    }
                } else if (act == 3057) {
                    // Leaving lowers the area count. The player's mine is cleared only in areas
                    // whose level is not 1. The GameData land fields are then zeroed, with
                    // hpPercent set to 0.
                    owner.guardMode = false;
                    GameData.getInstance().hpRestoreCount = 0;
                    int i2 = 0;
                    while (true) {
                        if (owner.mineAreas == null
                                || i2 >= owner.mineAreas.length) {
                            break;
                        }
                        if (owner.mineAreas[i2] != null
                                && owner.mineAreas[i2].areaLevel == GameData.getInstance().mineAreaNum) {
                            owner.mineAreas[i2].count = owner.mineAreas[i2].count - 1;
                            if (owner.mineAreas[i2].areaLevel != 1) {
                                int i3 = 0;
                                while (true) {
                                    if (owner.mineAreas[i2].mines == null
                                            || i3 >= owner.mineAreas[i2].mines.length) {
                                        break;
                                    }
                                    if (owner.mineAreas[i2].mines[i3].ownerId == GameData
                                            .getInstance().teamRoles[GameData.selfIndex]
                                            .getId()) {
                                        owner.mineAreas[i2].mines[i3].ownerId = 0;
                                        owner.mineAreas[i2].mines[i3].reserve = 0;
                                        owner.mineAreas[i2].mines[i3].level = 0;
                                        owner.mineAreas[i2].mines[i3].mineName = "";
                                        owner.mineAreas[i2].mines[i3].occupyTime = 0;
                                        owner.mineAreas[i2].mines[i3].occupied = false;
                                        owner.mineAreas[i2].mines[i3].progress = 0;
                                        break;
                                    }
                                    i3++;
                                }
                            }
                            break;
                        } else {
                            i2++;
                        }
                    }
                    GameData.getInstance().occupyStartTime = 0;
                    GameData.getInstance().mineAreaNum = 0;
                    GameData.getInstance().mineSlotId = 0;
                    GameData.getInstance().hpPercent = 0;
                    if (GameData.getInstance().power < 150) {
                        GameData.getInstance().actionRecoverTime = GameData
                                .getServerTime() + 1800000L;
                    }
                } else if (act == 3059) {
                    // data2 is the area where the target was found. For example, "3" asks whether
                    // to track into area 3, while 1 or less reports that the target was not found.
                    int i2 = GameUtil.parseInt(data2);
                    if (i2 > 1) {
                        MessageBox.showConfirm("追踪", "<0xffff0000>" + targetName
                                + "</>当前正在<0xff00ff00>"
                                + MineBattleScreen.getAreaName(owner, i2)
                                + "</>|是否追踪？", new TrackChoiceCallback(this, i2), null);
                    } else {
                        MessageBox.showMessage("",
                                " 追踪失败，未找到<0xff00ff00>" + targetName + "</>", null);
                    }
                }
                owner.requestPending = false;
                return;
            }
            MessageBox.showMessage("", "" + data2, null);
            owner.requestPending = false;
            // This exact server text closes the whole screen. Otherwise a failed 3054 drops the
            // occupy selection so the player can pick again.
            if ("洞天福地未开始或已结束".equals(data2)) {
                owner.close();
            } else if (act == 3054) {
                owner.occupyMode = false;
                owner.selectedSlot = -1;
            }
        } catch (Exception e) {
            // Clearing the flag here keeps a failing reply from blocking every later request.
            owner.requestPending = false;
            e.printStackTrace();
        }
    }

}
