/*
 * Handles the replies to the faction activity panel's network requests, choosing the branch by
 * request id. On success (result 0), each branch updates the player's own role and faction record
 * in the shared GameData singleton and the owning EquipPanel's fields: signup and join flags, rank
 * and reward count, the team battle list, team create, join, disband and leave, and the summon,
 * start and call replies. On failure, the city scene gets the first chance to handle the error,
 * and only a failed team join shows its message here. `requestPending` on the panel is cleared
 * after the dispatch and in the catch block, unless the city scene consumed the error and returned
 * early. The `phase` and `memberId` fields are read here but not set here, so they must be
 * assigned before the matching reply arrives.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.FactionSprite;
import com.eldato.XianMo_OL.TeamBattleEntry;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.XianMo_OL.Faction;
import com.drataTia.GexinSdkMsgReceiver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 帮派活动界面的联网结果监听
 */
class FactionHttpListener implements TextListener {
    /**
     * Panel whose menu, rank, team and stage fields this listener reads and writes.
     */
    final EquipPanel owner;
    /**
     * Chooses how a 1914 rank reply is used: a value of 1 recomputes the rank and reward count,
     * and any other value only shows a rank message.
     */
    int phase;
    /**
     * Leader id of the team that a 2302 join reply is applied to in the faction's team list.
     */
    int memberId;

    FactionHttpListener(EquipPanel panel) {
        owner = panel;
    }

    /**
     * `id` is the request id used to choose the branch, `i` is the result code (0 means success),
     * and `strData` is the raw reply body.
     */
    @Override
    public void onText(int id, int i, String strData) {
        try {
            // Both log calls look up the last message sent for this id, so the log pairs each
            // reply with the request that caused it.
            DebugLog.verboseCall(EquipPanel.logTag, "HttpListener_FactionActivityUI", "联网监听act=" + NetRequest.lastMessages.get(Integer.valueOf(id)) + ",result=" + i + ",strData=" + strData);
            DebugLog.verbose("帮派活动", "联网监听act=" + NetRequest.lastMessages.get(Integer.valueOf(id)) + ",result=" + i + ",strData=" + strData);
            if (i == 0) {


                // Faction war signup: sets the faction's signupState to 1 and switches the menu
                // item to its signed-up style and text.
                if (id == 2451) {
                    GexinSdkMsgReceiver.markFunctionTime(owner.getContext(), 1);
                    GameData.getInstance().teamRoles[GameData.selfIndex].faction.signupState = 1;
                    if (owner.menuListener != null) {
                        owner.menuListener.setStyle(owner.menuItemA);
                        owner.menuListener.setText(owner.menuItemB);
                    }
                    MessageBox.show("帮派战", "已经成功报名参加帮派战！", null);
                    owner.requestPending = false;
                }

                else if (id == 2452) {
                    // Joining the faction war sets the role's joinFlag to 1 and changes the menu
                    // text to view mode.
                    GameData.getInstance().teamRoles[GameData.selfIndex].joinFlag = 1;
                    if (owner.menuListener != null)
                        owner.menuListener.setText("查看");
                    if (GameData.getInstance().hasFaction()) {
                        // The role's own entry is marked as signed so the count built in the 1914
                        // reply includes them.
                        int cherId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                        // This is a linear scan over the members that stops at the first id match;
                        // if nothing matches, no member is marked.
                        for (int index = 0; index < GameData.getInstance().teamRoles[GameData.selfIndex].faction.members.length; index++) {
                            if (cherId == GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[index].playerId) {
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[index].signed = 1;
                                break;
                            }

                        }
                    }




                    MessageBox.show("帮派战", "成功加入帮派战！", null);
                    owner.requestPending = false;
                } else if (id == 2458) {
                    //帮派排行
                    JSONArray rankJson = new JSONArray(strData);
                    if (rankJson != null) {
                        // The rank list is applied before rankLoaded is set, so any code that
                        // checks the flag sees the data already filled in.
                        EquipPanel.applyRankList(owner, rankJson);
                        owner.rankLoaded = true;
                    }
                } else if (id == 1914) {//获取帮派排名
                    if (phase == 1) {

                        // The body must be a plain integer; any other text throws
                        // NumberFormatException, which the catch below handles, and then neither
                        // the reward count nor the rewards are updated.
                        owner.rankValue = Integer.parseInt(strData);
                        // The count is reset first so repeated replies do not add up. For example,
                        // members with signed values [1, 0, 1] give rewardCount 2.
                        owner.rewardCount = 0;
                        if (GameData.getInstance().hasFaction())
                            for (int rewardIndex = 0; rewardIndex < GameData.getInstance().teamRoles[GameData.selfIndex].faction.members.length; rewardIndex++) {
                                if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[rewardIndex].signed == 1)
                                    owner.rewardCount++;
                            }
                        // Rewards are refreshed only after rankValue and rewardCount are both set.
                        owner.refreshRewards();
                        owner.awardPending = true;
                    } else if (owner.rankConfig != null && owner.rankConfig.rankRange != null && owner.rankConfig.rankRange[0] == 1) {
                        if (Integer.parseInt(strData) < owner.rankConfig.rankRange[1])
                            MessageBox.show("帮派活动", "帮派排名大于等于" + owner.rankConfig.rankRange[1] + "才能参加", null);
                        else
                            MessageBox.show("帮派活动", "帮派排名：" + Integer.parseInt(strData), null);
                    }
                } else if (id == 2307) {
                    //请求帮派数据
                    EquipPanel.applyFactionDetail(owner, strData);
                    // After the new faction detail is applied, this finds the first team whose
                    // leader is selectedLeaderId and stores it in the shared teamHolder; if no
                    // team matches, the holder keeps its previous team.
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles != null) {
                        for (int team = 0; team < GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles.length; team++) {
                            if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[team] != null && GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[team].leaderId == owner.selectedLeaderId) {
                                EquipPanel.teamHolder.currentTeam = GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[team];
                                break;
                            }
                        }
                    }

                    // Set whether or not a matching team was found, so the view is rebuilt from
                    // the new data.
                    owner.teamDirty = true;
                } else if (id == 2301) {//创建队伍
                    // Create team: the current team is cleared and the view refreshed before the
                    // new entry is built.
                    owner.currentTeam = null;


                    DebugLog.verbose("帮派组队战", "回调：创建队伍 strData = " + strData);
                    owner.refreshTeamView();
                    // Both the leader id and the team id take the player's own id, and the three
                    // slots are copied from the panel's chosen slot ids.
                    owner.currentTeam = new TeamBattleEntry(GameData.getInstance().teamRoles[GameData.selfIndex].faction);
                    owner.currentTeam.leaderId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                    owner.currentTeam.teamId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                    owner.currentTeam.leaderName = GameData.getInstance().teamRoles[GameData.selfIndex].name;
                    owner.currentTeam.leaderLevel = GameData.getInstance().teamRoles[GameData.selfIndex].getLevel();
                    owner.currentTeam.slotA = owner.slotAId;
                    owner.currentTeam.slotB = owner.slotBId;
                    owner.currentTeam.slotC = owner.slotCId;
                    // rankConfig must be non-null at this point; if it is null, the exception is
                    // caught below and the rest of the setup is skipped.
                    owner.currentTeam.slotList = owner.rankConfig.battles;
                    // Appends the new team. A null list becomes a one-element array; otherwise the
                    // list is copied into an array one longer with the new team last. For example,
                    // 2 teams become 3, with the new one at index 2.
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles == null) {
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles = new TeamBattleEntry[1];
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[0] = owner.currentTeam;
                    } else {
                        TeamBattleEntry ateam[] = new TeamBattleEntry[GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles.length + 1];
                        for (int index = 0; index < ateam.length; index++) {
                            if (index < GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles.length)
                                ateam[index] = GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[index];
                            else
                                ateam[index] = owner.currentTeam;
                        }

                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles = ateam;
                        owner.teamDirty = true;
                    }
                    owner.pendingView = null;
                    if (owner.dialog != null)
                        owner.dialog.close();
                    // Stage 13 is the stage both the create and join replies move the panel to.
                    owner.stage = 13;
                } else if (id == 2302) {//加入队伍

                    // The member slot is filled only when memberId1 <= 0, so a team whose slot is
                    // already taken is not overwritten.
                    if (owner.currentTeam != null) {
                        if (owner.currentTeam.memberId1 <= 0) {
                            owner.currentTeam.memberId1 = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                            owner.currentTeam.memberLevel = GameData.getInstance().teamRoles[GameData.selfIndex].getLevel();
                            owner.currentTeam.memberName = GameData.getInstance().teamRoles[GameData.selfIndex].name;
                            owner.currentTeam.memberId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                        }
                        DebugLog.verbose("帮派活动", "cur_team.memberId1= " + owner.currentTeam.memberId1 + "队长ID = " + owner.currentTeam.leaderId);
                    }

                    // The same member data is written to the first faction team whose leader is
                    // `memberId`, keeping the shared list in step with currentTeam.
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles != null)
                        for (int m = 0; m < GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles.length; m++) {

                            if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[m] != null && GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[m].leaderId == memberId) {
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[m].memberId1 = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[m].memberLevel = GameData.getInstance().teamRoles[GameData.selfIndex].getLevel();
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[m].memberName = GameData.getInstance().teamRoles[GameData.selfIndex].name;
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[m].memberId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                                break;
                            }
                        }
                    owner.refreshTeamView();
                    owner.stage = 13;
                    if (owner.dialog != null)
                        owner.dialog.close();
                } else if (id == 2306) {//解散队伍
                    DebugLog.verbose("帮派组队战", "解散队伍——>" + strData);
                    // Disband: stage -10 is also the stage used after leaving and after a failed
                    // join.
                    owner.stage = -10;
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles != null) {
                        TeamBattleEntry aTeam[] = GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles;
                        if (aTeam != null) {
                            // A list with a single entry is simply set to null.
                            if (aTeam.length == 1)
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles = null;
                            else {
                                // 把自己的队伍移到末尾，再截掉最后一个
                                for (int c = 0; c < aTeam.length; c++) {
                                    boolean isFound = false;
                                    // Each swap moves the player's team one place later. For
                                    // example, [Self, B, C] becomes [B, Self, C] and then [B, C,
                                    // Self], so cutting off the last element removes it.
                                    if (aTeam[c] != null && aTeam[c].leaderId == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                                        for (int d = 0; d < aTeam.length - 1; d++)
                                            if (aTeam[d] != null && aTeam[d].leaderId == GameData.getInstance().teamRoles[GameData.selfIndex].getId()) {
                                                TeamBattleEntry swap = aTeam[d];
                                                aTeam[d] = aTeam[d + 1];
                                                aTeam[d + 1] = swap;
                                            }

                                        isFound = true;
                                    }
                                    if (isFound)
                                        break;
                                }

                                // The first length-1 entries are copied, which drops the former
                                // last entry.
                                TeamBattleEntry bTeams[] = new TeamBattleEntry[aTeam.length - 1];
                                for (int e = 0; e < bTeams.length; e++)
                                    bTeams[e] = aTeam[e];

                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles = bTeams;
                            }
                        }
                    }
                    owner.currentTeam = null;
                    owner.refreshTeamView();
                } else if (id == 2304) {//元宝召唤
                    DebugLog.verbose("帮派组队战", "元宝召唤——>" + strData);


                    // optInt gives 0 when "result" is missing, so only an explicit 1 sets
                    // rewardReady.
                    JSONObject s = new JSONObject(strData);
                    if (s.optInt("result") == 1) {
                        GameData.getInstance().teamRoles[GameData.selfIndex].rewardReady = true;
                    }


                    owner.lastResponse = strData;

                    // teamBattleIds and teamBattleRewards are read with the same index h: the slot
                    // id chosen in slot A picks the reward id that becomes the summoned member.
                    for (int h = 0; Faction.teamBattleIds != null && h < Faction.teamBattleIds.length; h++) {

                        if (owner.slotAId == Faction.teamBattleIds[h]) {
                            if (owner.currentTeam != null) {

                                // A summon fills only a slot marked -1, as leaving does; it sets
                                // memberId1 to 0, takes the name and the spriteHpValue (stored as
                                // level) from a FactionSprite, and calls addCoin with -50.
                                if (owner.currentTeam.memberId1 < 0) {
                                    owner.currentTeam.memberId1 = 0;
                                    owner.currentTeam.memberId = Faction.teamBattleRewards[h];
                                    owner.currentTeam.memberName = new FactionSprite(GameData.getInstance().teamRoles[GameData.selfIndex].faction, owner.currentTeam.memberId).spriteName;
                                    owner.currentTeam.memberLevel = new FactionSprite(GameData.getInstance().teamRoles[GameData.selfIndex].faction, owner.currentTeam.memberId).spriteHpValue;
                                    GameData.getInstance().addCoin(2304, 1, -50);
                                }

                                // Battle mode 2 and tick phase 1 are set for the matching slot
                                // even when no summon was needed.
                                owner.mode = 2;
                                owner.tickPhase = 1;
                            }
                            // The loop stops at the first matching slot id, even when currentTeam
                            // is null.
                            break;
                        }

                    }
                    owner.refreshTeamView();
                } else if (id == 2303) {//正常开战

                    DebugLog.verbose("帮派组队战", "正常开战——>" + strData);


                    // Normal start: it handles rewardReady and the stored reply like the summon
                    // reply, but it does not search the slots.
                    JSONObject s = new JSONObject(strData);
                    if (s.optInt("result") == 1) {
                        GameData.getInstance().teamRoles[GameData.selfIndex].rewardReady = true;
                    }


                    owner.lastResponse = strData;
                    owner.mode = 2;
                    owner.tickPhase = 1;
                    owner.refreshTeamView();
                } else if (id == 2305) {//离开队伍
                    DebugLog.verbose("帮派组队战", "离开队伍	——>" + strData);

                    // Every team whose leader matches currentTeam's leader has its member fields
                    // reset to -1 and an empty name; the loop does not stop at the first match.
                    // currentTeam must be non-null here.
                    for (int s = 0; GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles != null && s < GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles.length; s++) {
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[s].leaderId == owner.currentTeam.leaderId) {
                            GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[s].memberId1 = -1;
                            GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[s].memberId = -1;
                            GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[s].memberLevel = -1;
                            GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles[s].memberName = "";
                        }
                    }

                    owner.stage = -10;
                    owner.currentTeam = null;
                    owner.refreshTeamView();
                    // The list returned by removeMember replaces the faction's team list, and this
                    // runs after currentTeam has been cleared.
                    GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles = owner.removeMember(GameData.getInstance().teamRoles[GameData.selfIndex].faction.teamBattles);
                    // In mode 3, leaving a team also closes the panel.
                    if (owner.mode == 3)
                        owner.close();
                } else if (id == 2308) {
                    DebugLog.verbose("帮派组队战", "发送召集令——>" + strData);
                    // The call time is stored in a static field, so it is kept across panel
                    // instances.
                    EquipPanel.lastCallTime = System.currentTimeMillis();
                    MessageBox.show("帮派活动", "召集令已发出，请耐心等待", null);
                }  else if (id == 1918) {
                    owner.resetTeamState();
                }
            } else {
                // If the city scene handles the error, the return happens inside the try block, so
                // requestPending is not cleared on this path.
                if (CityScene.getInstance() != null && CityScene.getInstance().handleNetworkError(strData))
                    return;
                // Only a failed team join shows the server text, and it leaves stage 12 unchanged.
                if (id == 2302) {
                    MessageBox.show("帮派组队战", strData + "", null);
                    if (owner.stage != 12)
                        owner.stage = -10;
                }
            }
            // Reached after every successful reply and every unhandled error, so the panel can
            // send its next request.
            owner.requestPending = false;
        } catch (Exception exp) {
            // Parse errors, null fields and bad numbers in any branch all end here; the flag is
            // still cleared so the panel is not blocked.
            owner.requestPending = false;
            exp.printStackTrace();
        }
    }
}
