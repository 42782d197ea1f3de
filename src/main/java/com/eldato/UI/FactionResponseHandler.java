/*
 * Dispatches each network reply for the faction panel by message id, writing results into fields
 * of the owning ActivityPanel2 and into the player's own role,
 * GameData.getInstance().teamRoles[GameData.selfIndex]. With a zero status, each id has its own
 * branch that updates faction, member, applicant or friend data, refreshes the affected lists,
 * sets the panel's state and usually shows a confirmation. With a non-zero status, the reply text
 * is shown instead. Every path that does not return early resets window.requesting to false,
 * including the path where an exception is caught.
 */
package com.eldato.UI;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import com.eldato.XianMo_OL.Faction;
import com.eldato.XianMo_OL.FriendManager;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameManager;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.RankEntry;
import com.eldato.XianMo_OL.RankRecord;
import com.eldato.XianMo_OL.TextListener;
import com.eldato.engine.GameUtil;

// Handles the server responses for the faction window.
class FactionResponseHandler implements TextListener {
    /**
     * Panel whose fields each reply reads and writes; apart from lastArg, the handler keeps no
     * state of its own.
     */
    final ActivityPanel2 window;
    /**
     * Starts at -1 and is only read in this class, by the 1907 and 1904 branches. In 1904, -1
     * takes the applicant-only path, and in 1907 it shows no tab.
     */
    int lastArg;

    FactionResponseHandler(ActivityPanel2 ui) {
        this.window = ui;
        this.lastArg = -1;
    }

    @Override
    public void onText(int msgId, int status, String arg) {
        try {
            // Logs the request name recorded in NetRequest.lastMessages for this id, together with
            // the status and the raw data.
            DebugLog.verboseCall("FactionUI", "callBack()", "联网监听act=" + NetRequest.lastMessages.get(Integer.valueOf(msgId)) + ",result=" + status + ",strData=" + arg);
            // Only status 0 counts as success; any other status falls through to the branch that
            // shows arg as the message text.
            if (status == 0) {
                if (msgId == 1912) {
                    // The reply is a JSON object holding a total and a list, with one inner array
                    // per faction.
                    JSONObject jSONObject = new JSONObject(arg);
                    this.window.factionTotal = jSONObject.optInt("total");
                    JSONArray jSONArray = jSONObject.optJSONArray("list");
                    // The list is replaced only when total is positive and list exists; otherwise
                    // the old factionList stays, although state still becomes 1. Entries that are
                    // not arrays leave null slots; for example, list [[...], 5] gives a two-slot
                    // array whose second slot is null.
                    if (this.window.factionTotal > 0 && jSONArray != null) {
                        this.window.factionList = new Faction[jSONArray.length()];
                        if (jSONArray != null) {
                            for (int index = 0; index < jSONArray.length(); index++) {
                                if (jSONArray.optJSONArray(index) != null) {
                                    JSONArray entry = jSONArray.optJSONArray(index);
                                    Faction faction = new Faction();
                                    faction.parseBrief(entry);
                                    this.window.factionList[index] = faction;
                                }
                            }
                        }
                        // The refresh runs before listLoaded and selectedIndex are updated, so at
                        // that point it still sees their previous values.
                        this.window.refreshFactionList();
                        this.window.listLoaded = true;
                        this.window.selectedIndex = 0;
                    }
                    this.window.state = 1;
                } else if (msgId == 1914) {
                    // arg must be a plain integer; any other text makes Integer.parseInt throw,
                    // and the outer catch prints the exception.
                    this.window.ownRank = Integer.parseInt(arg);
                } else if (msgId == 1901) {
                    // arg holds the new faction id. The faction is built locally from the name
                    // input and the player's own role, and its member list contains only the
                    // player.
                    Faction faction = new Faction();
                    faction.id = Integer.parseInt(arg);
                    faction.name = this.window.nameInput.getText().toString();
                    faction.leaderName = GameData.getInstance().teamRoles[GameData.selfIndex].name;
                    faction.exp = 0;
                    faction.level = 1;
                    faction.enterText = "";
                    faction.exitText = "";
                    // The argument was constructed just above, so requireNonNull never throws
                    // here.
                    RankEntry[] memberList = {new RankEntry(Objects.requireNonNull(faction))};
                    memberList[0].playerId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                    memberList[0].playerName = GameData.getInstance().teamRoles[GameData.selfIndex].name;
                    memberList[0].level = GameData.getInstance().teamRoles[GameData.selfIndex].getLevel();
                    // The creator's entry gets tier 2 and position 0, and the role's factionRank
                    // is also set to 2 below.
                    memberList[0].tier = 2;
                    memberList[0].power = GameData.getInstance().teamRoles[GameData.selfIndex].getPower();
                    memberList[0].position = 0;
                    memberList[0].online = true;
                    memberList[0].winCount = GameData.getInstance().teamRoles[GameData.selfIndex].getWinCount();
                    memberList[0].losses = GameData.getInstance().teamRoles[GameData.selfIndex].getLosses();
                    memberList[0].stars = GameData.getInstance().stars;
                    memberList[0].kills = GameData.getInstance().teamRoles[GameData.selfIndex].kills;
                    GameData.getInstance().teamRoles[GameData.selfIndex].factionRank = 2;
                    GameData.getInstance().teamRoles[GameData.selfIndex].factionId = Integer.parseInt(arg);
                    GameData.getInstance().teamRoles[GameData.selfIndex].joinTime = GameData.getServerTime();
                    GameData.getInstance().teamRoles[GameData.selfIndex].factionName = faction.name;
                    faction.members = memberList;
                    GameData.getInstance().teamRoles[GameData.selfIndex].faction = faction;
                    // Deducts 100000 through addMoney, passing the message id and 1 as the first
                    // two arguments.
                    GameData.getInstance().addMoney(1901, 1, -100000);
                    this.window.noticeInput.setText("");
                    this.window.declarationInput.setText("");
                    this.window.nameInput.setText("");
                    this.window.noticeLabel.setHint("点击修改帮派公告", this.window.hintStyle);
                    this.window.declarationLabel.setHint("点击修改帮派宣言", this.window.hintStyle);
                    this.window.refreshMembers();
                    this.window.refreshApplicants();
                    // Applied faction ids are dropped once the player's own faction has been set.
                    if (GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds != null) {
                        GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds = null;
                    }
                    // The faction view is rebuilt before the action bar receives factionActions
                    // and tab 1 opens at page 0; state 2 is set after the view has switched.
                    this.window.initFactionView();
                    this.window.actionBar.setActions(this.window.factionActions);
                    this.window.showTab(1, 0);
                    this.window.state = 2;
                    MessageBox.show("提示", "帮派创建成功！", null);
                } else if (msgId == 1913) {
                    // Any reply that contains the text {} is treated as having no faction: the
                    // current page is requested again and state returns to 1.
                    if (arg.contains("{}")) {
                        this.window.requestFactionPage(this.window.currentPage);
                        this.window.state = 1;
                    } else {
                        // Otherwise the object is parsed into viewedFaction, with null as the
                        // first argument to parse.
                        JSONObject jSONObject = new JSONObject(arg);
                        this.window.viewedFaction = new Faction();
                        this.window.viewedFaction.parse(null, jSONObject);
                        this.window.showTab(2, 0);
                        // Open type 31 selects viewedFactionId in the list and uses state 7; every
                        // other open type uses state 5.
                        if (this.window.getOpenType() != 31) {
                            this.window.state = 5;
                        } else {
                            this.window.selectFaction(this.window.viewedFactionId);
                            this.window.state = 7;
                        }
                    }
                } else if (msgId == 1902) {
                    // In state 7 the recorded id comes from viewedFactionId. In any other state it
                    // comes from factionList[selectedIndex], so that slot must be non-null.
                    if (this.window.state == 7) {
                        GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds = GameUtil.appendInt(GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds, this.window.viewedFactionId);
                    } else {
                        GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds = GameUtil.appendInt(GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds, this.window.factionList[this.window.selectedIndex].id);
                    }
                    MessageBox.show("提示", "申请已发送！", null);
                } else if (msgId == 1903) {
                    // Removes entries of appliedFactionIds that equal the target id, which is
                    // chosen the same way as for 1902. The null test is repeated on each pass
                    // because the field is reassigned after every removal.
                    int index = 0;
                    while (GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds != null && index < GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds.length) {
                        if (this.window.state == 7) {
                            if (GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds[index] == this.window.viewedFactionId) {
                                GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds = GameUtil.removeAt(GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds, index);
                            }
                        } else if (GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds[index] == this.window.factionList[this.window.selectedIndex].id) {
                            GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds = GameUtil.removeAt(GameData.getInstance().teamRoles[GameData.selfIndex].appliedFactionIds, index);
                        }
                        index++;
                    }
                    // The confirmation is shown whether or not any id matched.
                    MessageBox.show("提示", "申请已撤销！", null);
                } else if (msgId == 1905) {
                    // The notice text is copied from the input into the player's faction, and the
                    // dialog reference is cleared.
                    GameData.getInstance().teamRoles[GameData.selfIndex].faction.enterText = this.window.noticeInput.getText();
                    MessageBox.show("提示", "帮派公告修改成功！", null);
                    this.window.noticeDialog = null;
                } else if (msgId == 1906) {
                    // Same as the notice case but for the declaration, and no confirmation is
                    // shown.
                    GameData.getInstance().teamRoles[GameData.selfIndex].faction.exitText = this.window.declarationInput.getText();
                    this.window.declarationDialog = null;
                } else {
                    if (msgId == 1909) {
                        // Leaving clears the role's faction fields, using -1 for the id and rank,
                        // 0 for the time and score, and an empty name.
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction = null;
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionId = -1;
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionRank = -1;
                        GameData.getInstance().teamRoles[GameData.selfIndex].joinTime = 0L;
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionScore = 0;
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionName = "";
                        // closeOnLeave chooses between returning to the main screen and closing
                        // the panel, or staying and reloading page 1 of the faction list with
                        // state 1.
                        if (GameManager.getInstance().closeOnLeave) {
                            GameManager.getInstance().switchScreen(GameManager.getInstance().mainScreen.getId(), 3);
                            this.window.close();
                        } else {
                            this.window.currentPage = 1;
                            this.window.requestFactionPage(this.window.currentPage);
                            this.window.state = 1;
                        }
                        MessageBox.show("提示", "退帮成功！", null);
                    } else if (msgId == 1908) {
                        // The kick only acts when the member list exists; otherwise nothing
                        // changes and no message is shown.
                        if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.members != null) {
                            GameData.getInstance().teamRoles[GameData.selfIndex].faction.members = this.window.removeMember(GameData.getInstance().teamRoles[GameData.selfIndex].faction.members, this.window.selectedPlayerId);
                            this.window.refreshMembers();
                            // If memberPage exceeds memberPageCount after the refresh, the tab
                            // reopens at page 0. For example, page 3 with a count of 2 goes to 0.
                            if (this.window.memberPage > this.window.memberPageCount) {
                                this.window.showTab(1, 0);
                            } else {
                                this.window.showTab(1, this.window.memberPage);
                            }
                            MessageBox.show("提示", "踢出成功！", null);
                            // The contains check keeps each kicked id in kickedPlayers only once.
                            if (!GameUtil.contains(GameManager.getInstance().kickedPlayers, this.window.selectedPlayerId)) {
                                GameManager.getInstance().kickedPlayers = GameUtil.append(GameManager.getInstance().kickedPlayers, this.window.selectedPlayerId);
                            }
                        }
                    } else if (msgId == 1907) {
                        this.window.refreshMembers();
                        int index = 0;
                        // Finds the member whose playerId matches the selected member item, sets
                        // its tier to lastArg and stops at the first match; the members are then
                        // sorted with GameUtil.sort, passing 1.
                        while (index < GameData.getInstance().teamRoles[GameData.selfIndex].faction.members.length) {
                            if (this.window.memberItems[this.window.selectedIndex].member.playerId == GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[index].playerId) {
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[index].tier = this.lastArg;
                                break;
                            }
                            index++;
                        }
                        GameUtil.sort(GameData.getInstance().teamRoles[GameData.selfIndex].faction.members, 1);
                        // When lastArg is 1 or 0, tab 1 is shown at page 0 either way; any other
                        // value leaves the tab as it is.
                        if (this.lastArg == 1) {
                            this.window.showTab(this.lastArg, 0);
                        } else if (this.lastArg == 0) {
                            this.window.showTab(1, 0);
                        }
                        MessageBox.show("提示", "职位调整成功！", null);
                    } else if (msgId == 1910) {
                        // The player's factionRank and the tier of members[0] become 0, and the
                        // member at selectedIndex gets tier 2 and becomes leaderName. Here
                        // selectedIndex indexes members directly, unlike 1907, which reads
                        // memberItems.
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionRank = 0;
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[0].tier = 0;
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.leaderName = GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[this.window.selectedIndex].playerName;
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[this.window.selectedIndex].tier = 2;
                        this.window.refreshMembers();
                        // Falls back to page 0 when the current member page is past the page count
                        // after the refresh.
                        if (this.window.memberPage > this.window.memberPageCount) {
                            this.window.showMemberPage(0);
                        } else {
                            this.window.showMemberPage(this.window.memberPage);
                        }
                        this.window.initFactionView();
                        this.window.actionBar.setActions(this.window.factionActions);
                        this.window.state = 2;
                        MessageBox.show("提示", "帮主禅让成功！", null);
                    } else if (msgId == 1928) {
                        // The player takes factionRank 2 and leaderName, members[0] drops to tier
                        // 0, and the player's own entry, matched by comparing the role id with
                        // playerId, gets tier 2. If no entry matches, only members[0] changes.
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionRank = 2;
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[0].tier = 0;
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.leaderName = GameData.getInstance().teamRoles[GameData.selfIndex].name;
                        int index = 0;
                        while (index < GameData.getInstance().teamRoles[GameData.selfIndex].faction.members.length) {
                            if (GameData.getInstance().teamRoles[GameData.selfIndex].id == GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[index].playerId) {
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.members[index].tier = 2;
                                break;
                            }
                            index++;
                        }
                        this.window.refreshMembers();
                        if (this.window.memberPage > this.window.memberPageCount) {
                            this.window.showMemberPage(0);
                        } else {
                            this.window.showMemberPage(this.window.memberPage);
                        }
                        this.window.initFactionView();
                        this.window.actionBar.setActions(this.window.factionActions);
                        this.window.state = 2;
                        // Deducts 100 through addCoin, passing the message id and 1.
                        GameData.getInstance().addCoin(1928, 1, -100);
                        MessageBox.show("提示", "弹劾成功！", null);
                    } else if (msgId == 1904) {
                        // lastArg 0 adds the member parsed from arg's JSON array and then drops
                        // the handled applicant; any other value only drops the applicant.
                        if (this.lastArg == 0) {
                            JSONArray jSONArray = new JSONArray(arg);
                            RankEntry newMember = new RankEntry(Objects.requireNonNull(GameData.getInstance().teamRoles[GameData.selfIndex].faction), jSONArray);
                            GameData.getInstance().teamRoles[GameData.selfIndex].faction.members = this.window.addMember(GameData.getInstance().teamRoles[GameData.selfIndex].faction.members, newMember);
                            this.window.refreshMembers();
                            this.window.showMemberPage(0);
                            // When the member count reaches getMaxMembers, the whole applicant
                            // list is cleared instead of shrunk.
                            if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.getMemberCount() == GameData.getInstance().teamRoles[GameData.selfIndex].faction.getMaxMembers()) {
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers = null;
                                this.window.applicantItems = null;
                            } else {
                                // Drop the handled applicant by shifting the rest down one slot.
                                for (int index = this.window.selectedIndex; GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers != null && index < GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers.length - 1; index++) {
                                    GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers[index] = GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers[index + 1];
                                }
                                // After the shift, the duplicated last slot is cut off by copying
                                // into an array one shorter. For example, [A, B, C] with
                                // selectedIndex 1 becomes [A, C, C] and then [A, C].
                                RankRecord[] remaining = new RankRecord[GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers.length - 1];
                                System.arraycopy(GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers, 0, remaining, 0, GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers.length - 1);
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers = remaining;
                                this.window.applicantItems = null;
                                this.window.refreshMembers();
                                // Applicant paging falls back to page 0 when applicantPage is past
                                // applicantPageCount.
                                if (this.window.applicantPage > this.window.applicantPageCount) {
                                    this.window.showApplicantPage(0);
                                } else {
                                    this.window.showApplicantPage(this.window.applicantPage);
                                }
                            }
                        } else {
                            // Drop the handled applicant by shifting the rest down one slot.
                            for (int index = this.window.selectedIndex; GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers != null && index < GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers.length - 1; index++) {
                                GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers[index] = GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers[index + 1];
                            }
                            // The same one-slot removal, used when no member is added.
                            RankRecord[] remaining = new RankRecord[GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers.length - 1];
                            System.arraycopy(GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers, 0, remaining, 0, GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers.length - 1);
                            GameData.getInstance().teamRoles[GameData.selfIndex].faction.applyers = remaining;
                            this.window.applicantItems = null;
                            this.window.refreshMembers();
                            if (this.window.applicantPage > this.window.applicantPageCount) {
                                this.window.showApplicantPage(0);
                            } else {
                                this.window.showApplicantPage(this.window.applicantPage);
                            }
                        }
                        MessageBox.show("提示", "申请处理成功！", null);
                    } else if (msgId == 1916) {
                        // A search reply is a single faction as a JSON array; an empty array shows
                        // a not-found message and leaves the list untouched.
                        JSONArray jSONArray = new JSONArray(arg);
                        if (jSONArray == null || jSONArray.length() <= 0) {
                            MessageBox.show("提示", "无此帮派！", null);
                        } else {
                            // If a faction is found, the list becomes that one faction and paging
                            // collapses to a single page. savedPage keeps the previous currentPage
                            // because it is read before currentPage is set to 1.
                            this.window.factionList = new Faction[1];
                            Faction faction = new Faction();
                            faction.parseBrief(jSONArray);
                            this.window.factionList[0] = faction;
                            this.window.searchResultShown = true;
                            if (this.window.returnButton != null) {
                                this.window.returnButton.setVisible(true);
                            }
                            this.window.selectFaction(faction.id);
                            this.window.savedPage = this.window.currentPage;
                            this.window.refreshFactionList();
                            this.window.factionTotal = 1;
                            this.window.currentPage = 1;
                            this.window.pageCount = 1;
                            this.window.listLoaded = true;
                            this.window.selectedIndex = 0;
                            this.window.state = 1;
                        }
                    } else if (msgId == 1915) {
                        DebugLog.debug(ActivityPanel2.TAG, "其他帮派的排名==========" + arg);
                        // arg must be a plain integer, as with ownRank above.
                        this.window.otherRank = Integer.parseInt(arg);
                    } else if (msgId == 1917) {
                        // Deducts 10 through addCoin, passing the message id and 1.
                        GameData.getInstance().addCoin(1917, 1, -10);
                        MessageBox.show("提示", "召集邀请已发送！", null);
                    } else if (msgId == 1911) {
                        // Disbanding clears both faction texts before the faction itself is
                        // dropped, so the faction must be non-null here. It then resets the same
                        // role fields as leaving does.
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.enterText = null;
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction.exitText = null;
                        GameData.getInstance().teamRoles[GameData.selfIndex].faction = null;
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionId = -1;
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionRank = -1;
                        GameData.getInstance().teamRoles[GameData.selfIndex].joinTime = 0L;
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionName = "";
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionScore = 0;
                        // Unlike leaving, the stay path sets state first and requests page 1
                        // directly, without resetting currentPage.
                        if (GameManager.getInstance().closeOnLeave) {
                            GameManager.getInstance().switchScreen(GameManager.getInstance().mainScreen.getId(), 3);
                            this.window.close();
                        } else {
                            this.window.state = 1;
                            this.window.requestFactionPage(1);
                        }
                        GameData.getInstance().teamRoles[GameData.selfIndex].factionScore = 0;
                        MessageBox.show("提示", "帮派解散成功！", null);
                    } else if (msgId == 2202) {
                        // A non-empty array becomes a FriendManager appended through addFriend; an
                        // empty reply changes nothing and shows no message.
                        JSONArray jSONArray = new JSONArray(arg);
                        if (!(jSONArray == null || jSONArray.length() <= 0)) {
                            FriendManager friend = new FriendManager(jSONArray);
                            GameData.getInstance().friends = this.window.addFriend(GameData.getInstance().friends, friend);
                            this.window.friendMenuOpen = false;
                            MessageBox.show("提示", "成功加为好友！", null);
                        }
                    } else if (msgId == 2203) {
                        // In state 3 the removed id is the selected applicant item's
                        // request.itemId; otherwise it is the selected member item's playerId.
                        if (this.window.state == 3) {
                            GameData.getInstance().friends = this.window.removeFriend(GameData.getInstance().friends, this.window.applicantItems[this.window.selectedIndex].request.itemId);
                        } else {
                            GameData.getInstance().friends = this.window.removeFriend(GameData.getInstance().friends, this.window.memberItems[this.window.selectedIndex].member.playerId);
                        }
                        this.window.friendMenuOpen = false;
                        MessageBox.show("提示", "删除成功！", null);
                    }
                }
            } else {
                // If GameManager exists and handleError(arg) returns true, the method returns here
                // and requesting keeps its current value.
                MessageBox.show("提示", arg, null);
                if (!(GameManager.getInstance() == null || !GameManager.getInstance().handleError(arg))) {
                    return;
                }
            }
            // Reached after every success branch and after every error that handleError does not
            // consume.
            this.window.requesting = false;
        } catch (Exception e) {
            // Also cleared when parsing or a null field throws, so a failed reply still resets
            // requesting.
            this.window.requesting = false;
            e.printStackTrace();
        }
    }
}
