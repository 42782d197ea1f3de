/*
 * Applies server pushes for the land event straight to the shared state of the owning
 * MineBattleScreen (its mineAreas, helperRoles and helperSlots arrays and countdown fields) and to
 * the GameData singleton. onEvent picks a branch by act code and parses data2 as a JSON array
 * whose layout differs per code. Most branches find an area by matching areaLevel and then a mine
 * by id or ownerId, and edit it in place. The countdown flag is shared with the screen: once set,
 * further 463 and 460 pushes are dropped.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.engine.GameUtil;

import org.json.JSONArray;

/**
 * Receives server pushes for the land event. Any exception is caught and logged, so a push that fails
 * midway keeps whatever fields it had already changed.
 */
public class LandPushListener implements com.eldato.XianMo_OL.ResultListener {
    /**
     * Screen whose arrays and fields every branch edits; the listener keeps no state of its own.
     */
    final MineBattleScreen owner;

    public LandPushListener(MineBattleScreen mine) {
        owner = mine;
    }

    @Override
    public void onEvent(int act, String data2, boolean b, long time) {
        MineBattleScreen.logDebug(owner, "洞天福地", "推送  act = " + act
                + " strData = " + data2);
        try {
            if (act == 463) {
                // countdownStarted is a latch. The first 463 or 460 push (or a 1010 push) sets it,
                // and while it stays true later 463 and 460 pushes return here, so
                // refreshStartTime keeps the time of the first one.
                if (owner.countdownStarted) {
                    return;
                }
                owner.countdownStarted = true;
                owner.refreshStartTime = GameData.getServerTime();
                // The two countdown codes differ only in countdownMode (3 here, 2 for 460) and in
                // the code passed to resetMineState. Both start countdownValue at 3.
                owner.countdownMode = 3;
                owner.countdownValue = 3;
                owner.resetMineState(463);
            } else if (act == 460) {
                if (owner.countdownStarted) {
                    return;
                }
                owner.countdownStarted = true;
                owner.refreshStartTime = GameData.getServerTime();
                owner.countdownMode = 2;
                owner.countdownValue = 3;
                owner.resetMineState(460);
            } else {
                if (act == 1001) {
                    // Malformed JSON throws here, and the handler at the end swallows it, so the
                    // push changes nothing.
                    JSONArray array = new JSONArray(data2);
                    MineReport report = new MineReport(owner, array, time);
                    // The report is appended to helperRoles before the loot check, so both
                    // outcomes add one entry.
                    owner.helperRoles = owner.appendHelper(owner.helperRoles,
                            report);
                    // loot == 1 means another player took this player's land. The notice is
                    // skipped while the city scene is already in state 82, the same code the
                    // notice carries.
                    if (report.loot == 1) {
                        if (CityScene.getInstance().state != 82) {
                            MessageManager2.getInstance().addNoticeSimple(
                                    "竞技场",
                                    "<0xff9afc00>"
                                            + report.playerName
                                            + "</>抢占了您在<0xff9afc00>"
                                            + MineBattleScreen.getAreaName(owner, report.landType)
                                            + "</> 中的福地", 82, time,
                                    MessageManager2.TYPE_PUBLIC);
                        }
                        // This search matches on mineAreaNum, so it has to run before mineAreaNum
                        // is zeroed below. Reversing the order would decrement no area.
                        int i2 = 0;
                        while (true) {
                            if (owner.mineAreas == null
                                    || i2 >= owner.mineAreas.length) {
                                break;
                            }
                            if (owner.mineAreas[i2] != null
                                    && owner.mineAreas[i2].areaLevel == GameData
                                    .getInstance().mineAreaNum) {
                                owner.mineAreas[i2].count = owner.mineAreas[i2].count - 1;
                                break;
                            }
                            i2++;
                        }
                        GameData.getInstance().occupyStartTime = 0;
                        GameData.getInstance().mineAreaNum = 0;
                        GameData.getInstance().mineSlotId = 0;
                        GameData.getInstance().hpPercent = 100;
                        GameData.getInstance().hpRestoreCount = 0;
                        GameData.getInstance().memberCount = owner
                                .getMineCount();
                        // Below 150 power, the recovery time is set to the current server time
                        // plus 1800000.
                        if (GameData.getInstance().power < 150) {
                            GameData.getInstance().actionRecoverTime = GameData
                                    .getServerTime() + 1800000L;
                        }
                        return;
                    }
                    // A report without loot carries HP percent and member count as its last two
                    // elements. For example, [..., 60, 4] gives hpPercent 60 and memberCount 4. On
                    // an empty array the indexes are negative, optInt returns 0, and hpPercent
                    // becomes 0.
                    GameData.getInstance().hpPercent = array
                            .optInt(array.length() - 2);
                    GameData.getInstance().memberCount = array
                            .optInt(array.length() - 1);
                    // Copies the new hpPercent into the progress of the mine whose id equals
                    // mineSlotId, in the area matching mineAreaNum. It stops at the first match
                    // and changes nothing if either is missing.
                    int i2 = 0;
                    while (true) {
                        if (owner.mineAreas == null
                                || i2 >= owner.mineAreas.length) {
                            return;
                        }
                        if (owner.mineAreas[i2] != null
                                && owner.mineAreas[i2].areaLevel == GameData
                                .getInstance().mineAreaNum) {
                            int i3 = 0;
                            while (true) {
                                if (owner.mineAreas[i2].mines == null
                                        || i3 >= owner.mineAreas[i2].mines.length) {
                                    return;
                                }
                                if (owner.mineAreas[i2].mines[i3] != null
                                        && owner.mineAreas[i2].mines[i3].id == GameData
                                        .getInstance().mineSlotId) {
                                    owner.mineAreas[i2].mines[i3].progress = GameData
                                            .getInstance().hpPercent;
                                    return;
                                }
                                i3++;
                            }
                        } else {
                            i2++;
                        }
                    }
                } else if (act == 1002) {
                    JSONArray array = new JSONArray(data2);
                    // insertSlot returns the array to keep, so the result must be stored back
                    // before sorting.
                    MineRankEntry entry = new MineRankEntry(
                            array);
                    owner.helperSlots = owner.insertSlot(
                            owner.helperSlots, entry);
                    GameUtil.sort(owner.helperSlots, 0);
                    // Only the remaining value is synced into the player's own rank entry, and
                    // only when the pushed entry has the same id.
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].rankEntry == null) {
                        return;
                    }
                    if (entry.id == GameData.getInstance().teamRoles[GameData.selfIndex].rankEntry.id) {
                        GameData.getInstance().teamRoles[GameData.selfIndex].rankEntry.remaining = entry.remaining;
                    }
                } else if (act == 1003) {
                    JSONArray array = new JSONArray(data2);
                    if (array == null) {
                        return;
                    }
                    // The layout is [landId, areaId, roleId, name, level, reserve, protectEnd,
                    // statusText]. A push about the player's own role returns before any map
                    // change.
                    int landId = array.optInt(0);
                    int areaId = array.optInt(1);
                    int roleId = array.optInt(2);
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].getId() == roleId) {
                        return;
                    }
                    int i2 = 0;
                    while (true) {
                        if (owner.mineAreas == null
                                || i2 >= owner.mineAreas.length) {
                            return;
                        }
                        if (owner.mineAreas[i2] != null
                                && owner.mineAreas[i2].areaLevel == areaId) {
                            // The area count rises as soon as the area matches, even if no mine
                            // there has landId.
                            owner.mineAreas[i2].count = owner.mineAreas[i2].count + 1;
                            int i3 = 0;
                            while (true) {
                                if (owner.mineAreas[i2].mines == null
                                        || i3 >= owner.mineAreas[i2].mines.length) {
                                    return;
                                }
                                if (owner.mineAreas[i2].mines[i3] != null
                                        && owner.mineAreas[i2].mines[i3].id == landId) {
                                    owner.mineAreas[i2].mines[i3].progress = 100;
                                    owner.mineAreas[i2].mines[i3].ownerId = roleId;
                                    owner.mineAreas[i2].mines[i3].mineName = array
                                            .optString(3);
                                    owner.mineAreas[i2].mines[i3].level = array
                                            .optInt(4);
                                    owner.mineAreas[i2].mines[i3].reserve = array
                                            .optInt(5);
                                    owner.mineAreas[i2].mines[i3].protectEnd = array
                                            .optLong(6);
                                    owner.mineAreas[i2].mines[i3].statusText = array
                                            .optString(7);
                                    // occupyTime comes from the local server clock, not from the
                                    // push time or the array.
                                    owner.mineAreas[i2].mines[i3].occupyTime = GameData
                                            .getServerTime();
                                    owner.mineAreas[i2].mines[i3].areaId = areaId;
                                    owner.mineAreas[i2].mines[i3].id = landId;
                                    owner.mineAreas[i2].mines[i3].occupied = true;
                                    return;
                                }
                                i3++;
                            }
                        } else {
                            i2++;
                        }
                    }
                } else if (act == 1004) {
                    // The layout is [unused, areaId, landId]. The area count drops and the
                    // matching mine is cleared to an unoccupied state.
                    JSONArray array = new JSONArray(data2);
                    MineBattleScreen.logDebug(owner, "退出", "strData =  "
                            + data2 + " time = "
                            + CommonUtil.formatClock(time));
                    if (array == null || array.length() <= 0) {
                        return;
                    }
                    array.optInt(0);
                    int areaId = array.optInt(1);
                    int landId = array.optInt(2);
                    int i2 = 0;
                    while (true) {
                        if (owner.mineAreas == null
                                || i2 >= owner.mineAreas.length) {
                            return;
                        }
                        // After the inner search ends without a match, the loop moves on to the
                        // remaining areas, so more than one area with this level would each lose
                        // one from its count.
                        if (areaId == owner.mineAreas[i2].areaLevel) {
                            owner.mineAreas[i2].count = owner.mineAreas[i2].count - 1;
                            int i3 = 0;
                            while (true) {
                                if (owner.mineAreas[i2].mines == null
                                        || i3 >= owner.mineAreas[i2].mines.length) {
                                    break;
                                }
                                if (owner.mineAreas[i2].mines[i3] != null
                                        && owner.mineAreas[i2].mines[i3].id == landId) {
                                    owner.mineAreas[i2].mines[i3].progress = 0;
                                    owner.mineAreas[i2].mines[i3].ownerId = 0;
                                    owner.mineAreas[i2].mines[i3].mineName = "";
                                    owner.mineAreas[i2].mines[i3].level = 0;
                                    owner.mineAreas[i2].mines[i3].reserve = 0;
                                    owner.mineAreas[i2].mines[i3].occupyTime = 0;
                                    owner.mineAreas[i2].mines[i3].occupied = false;
                                    return;
                                }
                                i3++;
                            }
                        }
                        i2++;
                    }
                } else if (act == 1005) {
                    JSONArray array = new JSONArray(data2);
                    if (array == null) {
                        return;
                    }
                    // The layout is [reputation, energy, [[goodsId, count], ...]]. For example,
                    // goods [[5,2],[7,1]] leads to addItem(act, 2, 5, 2) and then addItem(act, 2,
                    // 7, 1).
                    int reputation = array.optInt(0);
                    int energy = array.optInt(1);
                    GameData.getInstance().addReputation(act, 2, reputation);
                    JSONArray goods = array.optJSONArray(2);
                    if (goods != null && goods.length() > 0) {
                        int i2 = 0;
                        while (i2 < goods.length()) {
                            JSONArray entry = goods
                                    .optJSONArray(i2);
                            int goodsId = entry.optInt(0);
                            int count = entry.optInt(1);
                            GameData.getInstance().addItem(act,
                                    2, goodsId, count);
                            i2++;
                        }
                    }
                    // The pushed energy overwrites power. The player's land is vacated only when
                    // power is 0 or less.
                    GameData.getInstance().power = energy;
                    if (GameData.getInstance().power > 0) {
                        return;
                    }
                    int i2 = 0;
                    while (true) {
                        if (owner.mineAreas == null
                                || i2 >= owner.mineAreas.length) {
                            break;
                        }
                        // The land to vacate comes from targetLandId and targetBlockId in
                        // GameData, not from the push, so those fields must still hold the target
                        // at this point.
                        if (GameData.getInstance().targetLandId == owner.mineAreas[i2].areaLevel) {
                            owner.mineAreas[i2].count = owner.mineAreas[i2].count - 1;
                            int i3 = 0;
                            while (true) {
                                if (owner.mineAreas[i2].mines == null
                                        || i3 >= owner.mineAreas[i2].mines.length) {
                                    break;
                                }
                                if (owner.mineAreas[i2].mines[i3] != null
                                        && owner.mineAreas[i2].mines[i3].id == GameData
                                        .getInstance().targetBlockId) {
                                    owner.mineAreas[i2].mines[i3].progress = 0;
                                    owner.mineAreas[i2].mines[i3].ownerId = 0;
                                    owner.mineAreas[i2].mines[i3].mineName = "";
                                    owner.mineAreas[i2].mines[i3].level = 0;
                                    owner.mineAreas[i2].mines[i3].reserve = 0;
                                    owner.mineAreas[i2].mines[i3].occupyTime = 0;
                                    owner.mineAreas[i2].mines[i3].occupied = false;
                                    break;
                                }
                                i3++;
                            }
                            break;
                        } else {
                            i2++;
                        }
                    }
                    // These resets run after the search above, because the search reads
                    // targetLandId and targetBlockId, which are zeroed here.
                    GameData.getInstance().energy = 100;
                    GameData.getInstance().landStartTime = 0;
                    GameData.getInstance().targetLandId = 0;
                    GameData.getInstance().targetBlockId = 0;
                    GameData.getInstance().mineCount = owner
                            .getMineCount();
                    GameData.getInstance().occupyCount = 0;
                    GameData.getInstance().powerRecoverEnd = 0;
                } else if (act == 1006) {
                    JSONArray r = new JSONArray(data2);
                    if (r == null) {
                        return;
                    }
                    // Passes the three array values and the push time to updateMineCollect. Code
                    // 1012 uses the same call with a fixed 100 as the second argument.
                    owner.updateMineCollect(r.optInt(0),
                            r.optInt(1), r.optInt(2), time);
                } else if (act == 1007) {
                    JSONArray r = new JSONArray(data2);
                    if (r == null) {
                        return;
                    }
                    int roleId = r.optInt(0);
                    // The layout is [roleId, value]. When roleId is the player's own, protectEnd
                    // becomes the push time plus 300000.
                    owner.setRoleMineProgress(roleId,
                            r.optInt(1));
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].getId() == roleId)
                        GameData.getInstance().protectEnd = 300000L + time;
                } else if (act == 1012) {
                    JSONArray r = new JSONArray(data2);
                    if (r == null) {
                        return;
                    }
                    owner.updateMineCollect(r.optInt(0),
                            100, r.optInt(1), time);
                } else if (act == 1008) {
                    JSONArray r = new JSONArray(data2);
                    if (r == null) {
                        return;
                    }
                    // Unlike the 1001 branch, the recovery end here counts from the push time
                    // rather than from the server clock.
                    GameData.getInstance().power = r.optInt(0);
                    if (GameData.getInstance().power < 150) {
                        GameData.getInstance().powerRecoverEnd = 1800000L + time;
                    }
                } else if (act == 1009) {
                    JSONArray r = new JSONArray(data2);
                    // The first element is compared with each mine's ownerId. Only the first mine
                    // owned by that role, searching all areas, gets protectEnd set to the push
                    // time plus 1800000.
                    int duration = r.optInt(0);
                    int i = 0;
                    while (true) {
                        if (owner.mineAreas == null
                                || i >= owner.mineAreas.length) {
                            return;
                        }
                        if (owner.mineAreas[i] != null
                                && owner.mineAreas[i].mines != null) {
                            int i3 = 0;
                            while (true) {
                                if (i3 >= owner.mineAreas[i].mines.length) {
                                    break;
                                }
                                if (owner.mineAreas[i].mines[i3] != null) {
                                    if (duration == owner.mineAreas[i].mines[i3].ownerId) {
                                        owner.mineAreas[i].mines[i3].protectEnd = 1800000L + time;
                                        return;
                                    }
                                }
                                i3++;
                            }
                        }
                        i++;
                    }
                } else if (1010 == act) {
                    JSONArray r = new JSONArray(data2);
                    // At least two elements are needed: [reputation reward, rank]. The notice's
                    // last figure is the current reputation times 5, read before addReputation
                    // below adds the reward.
                    if (r != null && r.length() > 1) {
                        int i2 = r.optInt(0);
                        int rank = r.optInt(1);
                        MessageManager2.getInstance().addNoticeSimple(
                                "洞天福地",
                                "恭喜您在洞天福地中，您的帮派获得了第<0xff00ff00>"
                                        + rank + "</>名，您可以获得声望奖励:|<img>/ui/menu_icon_sw.png</>  <0xffffff00>"
                                        + i2 + "|<img>/ui/menu_icon_sw.png</>  <0xffffff00>" +
                                        GameData.getInstance().getReputation() * 5, 0, time,
                                MessageManager2.TYPE_PUBLIC);
                        GameData.getInstance().addReputation(act,
                                2, i2);
                    }

                    // These countdown fields are set even when the array is too short for the
                    // notice. Because countdownStarted is set without checking it first, later 463
                    // and 460 pushes are ignored.
                    owner.countdownStarted = true;
                    owner.refreshStartTime = GameData.getServerTime();
                    owner.countdownMode = 1;
                } else if (act == 1011) {
                    JSONArray r = new JSONArray(data2);
                    // A zero reward shows nothing. Contribution is added only while the player has
                    // a rank entry.
                    if (r != null && r.length() > 0) {
                        int i3 = r.optInt(0);
                        if (i3 != 0) {
                            MessageManager2.getInstance().addNoticeSimple(
                                    "洞天福地",
                                    "恭喜您在洞天福地中，为帮派做出共享，奖励您：|<img>/ui/bpbg12.png.png</>  <0xffffff00>"
                                            + i3, 0, time,
                                    MessageManager2.TYPE_PUBLIC);
                            if (GameData.getInstance().teamRoles[GameData.selfIndex].rankEntry != null) {
                                GameData.getInstance().teamRoles[GameData.selfIndex].contribution = i3
                                        + GameData
                                        .getInstance().teamRoles[GameData.selfIndex].contribution;
                            }
                        }
                    }
                }
            }
        } catch (Exception e3) {
            // Logs act and data2 so a failed push can be matched to its payload.
            MineBattleScreen.logDebug(owner, "洞天福地", "推送处理异常 act = " + act
                    + " strData = " + data2 + " error = " + e3);
            e3.printStackTrace();
        }
    }
}
