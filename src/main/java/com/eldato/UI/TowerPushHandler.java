/*
 * Dispatches pushed tower-team events, chosen by the act code, onto the host NpcTaskMenu, reading
 * and rewriting its fields teamInfo, noteamInfor, state, selectedIndex and activeSlot. Most acts
 * first check for CityScene state 74 or the host's forceAllow flag. Outside that check, joins and
 * departures become public notices through MessageManager2, and the team panels are left as they
 * are. A join (902) parses the JSON arrays playerdata and pos, and either builds a new
 * InventoryScreen when the host holds only noteamInfor or updates the existing teamInfo. A roster
 * push (907) rebuilds member positions, split by whether the own character leads, and a reward
 * push (912) looks the reached floor up in NpcTaskMenu's reward tables and credits the amounts.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.AttributeNames;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CommonUtil;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;
import com.eldato.XianMo_OL.ResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles pushed tower team events for the host {@link NpcTaskMenu}.
 */
class TowerPushHandler implements ResultListener {
    /**
     * Host menu whose team panels, flags and selection each branch reads or replaces; static
     * helpers on NpcTaskMenu are always given this instance.
     */
    final NpcTaskMenu tower;
    TowerPushHandler(NpcTaskMenu tower){ this.tower = tower; }

    /**
     * The meaning of strData depends on act: a JSON object for 902, a JSON array of rows for 907,
     * a plain name for 904 and 905, and a number as text for 912 and 913. Any act not matched
     * below is ignored apart from the raw log line.
     */
    @Override
    public void onEvent(int act, String strData, boolean lastPack, long progress) {
        // Logs every payload, whatever its act, before dispatching.
        DebugLog.print(NpcTaskMenu.TAG+"00000000000strData0000000"+strData);
        if (act == 902) {// ACT_BEINGS_TOWER_JOIN_TEAM
            DebugLog.verbose(NpcTaskMenu.TAG, "有玩家加入推送有玩家加入推送有玩家加入推送有玩家加入推送！  开始");
            DebugLog.verbose(NpcTaskMenu.TAG, "act == ACT_BEINGS_TOWER_JOIN_TEAM+strData:" + strData);
            // A null or empty payload skips parsing entirely and only reaches the log at the end
            // of this branch.
            if (strData != null && !strData.equals("")) {
                try {
                    // Malformed JSON throws JSONException, caught below; the stack trace is
                    // printed, nothing on the host changes, and the closing log still runs.
                    JSONObject jsonObj = new JSONObject(strData);
                    if (jsonObj != null) {
                        // optInt yields 0 for a missing key, so a payload without status, such as
                        // one holding only name, takes the status 0 refusal path.
                        int status = jsonObj.optInt("status");
                        String name = jsonObj.optString("name");
                        int sex = jsonObj.optInt("sex");
                        int vip = jsonObj.optInt("vip");
                        // way is read only in the team-building branch, where 0 stops all further
                        // handling.
                        int way = jsonObj.optInt("way");

                        // Status 1 is an accepted join; any status other than 1 or 0 does nothing
                        // but log.
                        if (status == 1) {
                            // The sound plays for every accepted join, before the state check
                            // decides between a notice and a panel change.
                            App.getInstance().playSound(GameData.attrPower,100,1);
                            // Outside state 74, and without forceAllow, only a public notice is
                            // queued and no panel is touched; the closing message below still
                            // shows.
                            if(CityScene.getInstance().state != 74 && !tower.forceAllow ){//非推送模块中
                                MessageManager2.getInstance().addNoticeSimple("众生塔",
                                        "<0xffe3eb0d>" + name + "</>，加入队伍，快去<img>/ui/menu_icon58.png</>闯荡吧！",
                                        74, progress, MessageManager2.TYPE_PUBLIC);
                                DebugLog.verbose(NpcTaskMenu.TAG,
                                        "不在这个模块中 ，进入有队伍的界面！");
                            }else{
                                // Without a team (noteamInfor), a new team panel is built. With
                                // teamInfo set (the role's own team), its members are replaced.
                                // If both are null, nothing is rebuilt, but the message at the
                                // end still shows.
                                if(tower.teamInfo==null && tower.noteamInfor!=null){
                                    // Returning here leaves onEvent at once, so no panel is built,
                                    // no join message at the end of the status 1 branch is shown
                                    // and the closing log is skipped.
                                    if(way==0){
                                        return;
                                    }

                                    DebugLog.verbose(NpcTaskMenu.TAG, "noteamInfor != null");
                                    if (jsonObj != null) {
                                        // Own id comes from the team role at selfIndex and is
                                        // compared with column 0 (iid) of each playerdata row, not
                                        // with its role id.
                                        int roleId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                                        DebugLog.verbose(NpcTaskMenu.TAG,"自己主角的id："+roleId);
                                        int int_leaderId = 0;
                                        // Each playerdata row must have five entries, [iid,
                                        // roleid, job, level, vip]; rows of any other length are
                                        // skipped.
                                        JSONArray jsonArr = jsonObj.optJSONArray("playerdata");
                                        int[][] intArr2_selfPos = null;
                                        int[][] intArr2_friendPos = null;
                                        AttributeNames[] roleArr_friend = null;
                                        int int_iid = 0;
                                        int int_lev = 0;
                                        int int_vip = 0;
                                        int int_job = 0;
                                        int roleid = 0;
                                        if (jsonArr != null) {
                                            for (int i = 0; jsonArr != null
                                                    && i < jsonArr.length(); ++i) {
                                                JSONArray localArray = jsonArr.optJSONArray(i);
                                                if (localArray != null && localArray.length() == 5) {
                                                    roleid = localArray.optInt(1);
                                                    int_lev = localArray.optInt(3);
                                                    int_vip = localArray.optInt(4);
                                                    int_job = localArray.optInt(2);
                                                    int_iid = localArray.optInt(0);
                                                    // A zero role id falls back to the iid, so a row
                                                    // [12, 0, 3, 40, 1] yields a member with id 12,
                                                    // level 40 and vip 1.
                                                    if (roleid == 0) {
                                                        roleid = int_iid;
                                                    }
                                                    DebugLog.verbose(NpcTaskMenu.TAG,
                                                            "自己的id："
                                                                    + roleid
                                                                    + "==>对应主角的id："
                                                                    + int_iid);
                                                    // The own row is skipped, so roleArr_friend holds
                                                    // only other members and stays null when the own
                                                    // character is the only row.
                                                    if (int_iid == roleId) {
                                                        continue;
                                                    }
                                                    AttributeNames role1 = new AttributeNames(
                                                            int_job, 1,NpcTaskMenu.getDefaultFont());
                                                    role1.setLevel(int_lev);
                                                    role1.setVip(int_vip);
                                                    role1.setId(roleid);
                                                    roleArr_friend = (AttributeNames[]) CommonUtil
                                                            .append(roleArr_friend,
                                                                    role1);
                                                    DebugLog.verbose(NpcTaskMenu.TAG,
                                                            "加入好友的数组中！==>自己的id："
                                                                    + roleid);
                                                    // the last member other than oneself is the leader
                                                    int_leaderId = int_iid;
                                                }
                                            }
                                        }
                                        // pos rows give [iid, roleid, server position]; findSlotOf
                                        // maps the server position to a client slot, which is
                                        // stored exactly as returned.
                                        JSONArray jsonArr_temp = jsonObj.optJSONArray("pos");
                                        DebugLog.verbose(NpcTaskMenu.TAG,String.valueOf(jsonArr_temp));
                                        for (int i = 0; jsonArr_temp != null && i < jsonArr_temp.length(); ++i) {
                                            DebugLog.verbose(NpcTaskMenu.TAG,"第："+i+"个");
                                            JSONArray localArray = jsonArr_temp.optJSONArray(i);
                                            if(localArray!=null){
                                                int int_iid_temp = localArray.optInt(0);
                                                int roleid_temp = localArray.optInt(1);
                                                int int_pos = localArray.optInt(2);
                                                int int_pos_client = NpcTaskMenu.findSlotOf(tower,int_pos);
                                                // The same zero-role-id fallback as in playerdata
                                                // keeps the ids in pos matching the ids given to the
                                                // members.
                                                if (roleid_temp == 0) {
                                                    roleid_temp = int_iid_temp;
                                                }
                                                int intArr1_temp[] = new int[] { roleid_temp,
                                                        int_pos_client };
                                                // Entries are split by role id: one found among
                                                // roleArr_friend goes to friend positions, and every
                                                // other entry, including the own, goes to self
                                                // positions. For example, with a friend whose id is
                                                // 12, a pos row for id 12 becomes {12, slot} in
                                                // intArr2_friendPos.
                                                if (NpcTaskMenu.isFriendOf(tower,roleArr_friend, roleid_temp)) {
                                                    intArr2_friendPos = (int[][]) CommonUtil
                                                            .append(intArr2_friendPos,
                                                                    intArr1_temp);
                                                    DebugLog.verbose(NpcTaskMenu.TAG,
                                                            "队友的！==id:"
                                                                    + roleid_temp);
                                                } else {
                                                    intArr2_selfPos = (int[][]) CommonUtil
                                                            .append(intArr2_selfPos,
                                                                    intArr1_temp);
                                                    DebugLog.verbose(NpcTaskMenu.TAG,
                                                            "自己的位置的！==id:"
                                                                    + roleid_temp);
                                                }
                                            }else{
                                                DebugLog.verbose(NpcTaskMenu.TAG,"jsonArr_temp == null");
                                            }

                                        }
                                        // The new panel takes the self positions, the members and
                                        // their positions; any of these arrays may still be null
                                        // when no row matched.
                                        tower.teamInfo = new InventoryScreen(tower,tower.getContext(),
                                                intArr2_selfPos, roleArr_friend,
                                                intArr2_friendPos, true);
                                        // Leader id is the iid of the last non-own member, while
                                        // leader name, vip and sex come from the payload's
                                        // top-level fields.
                                        tower.teamInfo.setLeaderId(int_leaderId);
                                        tower.teamInfo.setLeaderName(name);
                                        tower.teamInfo.setVip(vip);
                                        tower.teamInfo.setSex(sex);

                                        DebugLog.verbose(NpcTaskMenu.TAG,
                                                "队友的id："
                                                        + int_leaderId
                                                        + "==>队友的名字："
                                                        + name
                                                        + "==>性别："
                                                        + sex
                                                        + "==>vip:"
                                                        + vip);
                                        // Clearing noteamInfor after setting teamInfo means the
                                        // next accepted join takes the update branch below instead
                                        // of building again.
                                        tower.state = 4;
                                        tower.noteamInfor = null;
                                        // This success message is followed by the general join
                                        // message at the end of the status 1 branch, so both
                                        // appear.
                                        MessageBox.showMessage("提示", "成功加入队伍 ！",
                                                null);
                                    }
                                }else if(tower.teamInfo!=null){
                                    DebugLog.verbose(NpcTaskMenu.TAG, "haveInTeamInfor != null");
                                    JSONArray jsonArr_temp = jsonObj.optJSONArray("pos");
                                    JSONArray jearr_playerdata = jsonObj.optJSONArray("playerdata");
                                    // If either array is missing, the existing panel is left as it
                                    // is, but the join message still shows.
                                    if(jsonArr_temp != null && jearr_playerdata != null){
                                        // Sized to every playerdata row, so malformed rows and,
                                        // as in the build branch, the own character leave null
                                        // entries.
                                        AttributeNames[] roleArr_friend = new AttributeNames[jearr_playerdata.length()];
                                        int int_leaderid = 0;
                                        int roleId = GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                                        for (int i = 0; jearr_playerdata != null
                                                && i < jearr_playerdata.length(); ++i) {
                                            JSONArray localArray = jearr_playerdata.optJSONArray(i);
                                            // The own row is recognised by its iid in column 0;
                                            // its index stays null in roleArr_friend.
                                            if (localArray != null && localArray.length() == 5 && localArray.optInt(0) != roleId) {
                                                int roleid = localArray.optInt(1);
                                                int int_lev = localArray.optInt(3);
                                                int int_vip = localArray.optInt(4);
                                                int int_job = localArray.optInt(2);
                                                // Ends as the iid of the last well-formed row
                                                // other than the own (only logged).
                                                int_leaderid = localArray.optInt(0);
                                                if (roleid == 0) {
                                                    roleid = int_leaderid;
                                                }
                                                AttributeNames temp = new AttributeNames(
                                                        int_job, 1,NpcTaskMenu.getDefaultFont());
                                                temp.setId(roleid);
                                                temp.setLevel(int_lev);
                                                temp.setVip(int_vip);
                                                // Storing at index i keeps each member at the
                                                // position of its playerdata row instead of packing
                                                // the array.
                                                roleArr_friend[i] = temp;
                                            }
                                        }
                                        int[][] intArr2_friendPos = null;
                                        for (int i = 0; jsonArr_temp != null
                                                && i < jsonArr_temp.length(); ++i) {
                                            JSONArray localArray = jsonArr_temp.optJSONArray(i);
                                            // Unlike the build branch, pos rows here must have
                                            // exactly three entries.
                                            if(localArray!= null && localArray.length()==3){
                                                int int_iid_temp = localArray.optInt(0);
                                                int roleid_temp = localArray.optInt(1);
                                                int int_pos = localArray.optInt(2);
                                                int int_pos_client = NpcTaskMenu.findSlotOf(tower,int_pos);
                                                if(roleid_temp == 0){
                                                    roleid_temp = int_iid_temp;
                                                }
                                                if(NpcTaskMenu.isFriendOf(tower,roleArr_friend,roleid_temp)){
                                                    DebugLog.verbose(NpcTaskMenu.TAG, "是队友id：" + roleid_temp);
                                                    // A slot of -1 from findSlotOf gives that member no
                                                    // position entry, although the member stays in
                                                    // roleArr_friend.
                                                    if (int_pos_client != -1) {
                                                        int intArr1_temp[] = new int[] { roleid_temp,
                                                                int_pos_client };
                                                        intArr2_friendPos = (int[][]) CommonUtil
                                                                .append(intArr2_friendPos,
                                                                        intArr1_temp);
                                                    }else{
                                                        DebugLog.verbose(NpcTaskMenu.TAG, "int_pos_client!=-1");
                                                    }
                                                }else{
                                                    DebugLog.verbose(NpcTaskMenu.TAG, "不是队友id：" + roleid_temp);
                                                }

                                            }
                                        }
                                        // intArr2_friendPos can still be null here when no pos row
                                        // matched a member.
                                        DebugLog.printIntMatrix(intArr2_friendPos,"intArr2_friendPos");
                                        DebugLog.verbose(NpcTaskMenu.TAG, "roleArr_friend的长度：" + roleArr_friend.length);
                                        // 902 comes to the team's leader: the joiner comes
                                        // under the leader the team has
                                        tower.teamInfo.updateFriends(roleArr_friend,intArr2_friendPos,
                                                tower.teamInfo.leaderId);
                                        DebugLog.verbose(NpcTaskMenu.TAG,
                                                "队友的id："
                                                        + int_leaderid
                                                        + "==>队友的名字："
                                                        + name
                                                        + "==>性别："
                                                        + sex
                                                        + "==>vip:"
                                                        + vip);
                                    }
                                }
                                // Reached after either update path, and also when both panels are
                                // null and nothing was rebuilt.
                                DebugLog.verbose(NpcTaskMenu.TAG,
                                        "在这个模块中 ,进入有队伍的界面！");
                            }
                            // Shown for every accepted join that did not return early, whether a
                            // notice was queued or a panel changed.
                            MessageBox.showMessage("提示", "和"+name+"闯荡众生塔吧！", null);
                        } else if (status == 0) {
                            // On a refusal, the pending invite dialog is removed and its reference
                            // cleared, so a later refusal does not remove it twice.
                            if(tower.noteamInfor!=null && tower.noteamInfor.dialog!= null){
                                DialogManager.getInstance().removeDialog(tower.noteamInfor.dialog);
                                tower.noteamInfor.dialog = null;
                            }
                            // The refusing player's name from the payload is shown in the coloured
                            // markup the message box renders.
                            MessageBox.showMessage("提示", "<0xffe71f20>" + name + "</>" + "拒绝邀请了！", null);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                DebugLog.verbose(NpcTaskMenu.TAG, "有玩家加入推送有玩家加入推送有玩家加入推送有玩家加入推送！  结束");
            } else {
                DebugLog.verbose(NpcTaskMenu.TAG, "strData==null||strData.equals('')" + strData);
            }

        } else if (act == 904) {// team disbanded
            // Disbanding always drops the pending team; the debug-only value update uses the
            // host's roleId.
            NpcTaskMenu.pendingTeam = null;
            if (CityScene.isDebugOn) {
                tower.valueUpdater.updateValue(tower.roleId, 200, 1);
            }
            // Here strData is the name of the player who disbanded, inserted directly into the
            // notice or dialog text.
            if(CityScene.getInstance().state != 74 && !tower.forceAllow ){
                MessageManager2.getInstance().addNoticeSimple("众生塔",
                        "<0xffea0c21>"+strData + "</>" + "，解散队伍，请重新开始！", 74, progress, MessageManager2.TYPE_PUBLIC);
            }else{
                MessageBox.showDialog("众生塔", "<0xfff31618>" + strData + "</>"
                        + "已将队伍解散，请重新开始！", new PanelResetCallback(this));
            }
            // The reset runs at once on either path; the dialog's PanelResetCallback only runs
            // later, once the player responds.
            tower.resetAll();
        } else if (act == 905) {// a member left the team
            // Same flow as a disband, differing only in the text and in the reset callback used
            // for the dialog.
            NpcTaskMenu.pendingTeam = null;
            if (CityScene.isDebugOn) {
                tower.valueUpdater.updateValue(tower.roleId, 200, 1);
            }
            if(CityScene.getInstance().state != 74 && !tower.forceAllow ){
                MessageManager2.getInstance().addNoticeSimple("众生塔",
                        "</>" + "<0xffea0c21>" + strData + "</>" + "，离开了队伍，请重新开始！", 74, progress, MessageManager2.TYPE_PUBLIC);
            }else{
                MessageBox.showDialog("众生塔", "<0xfff31618>" + strData + "</>"
                        + "已经离开了队伍，请重新开始！", new PanelResetCallbackB(this));
            }
            // As with a disband, the host is reset immediately, before the player answers the
            // dialog.
            tower.resetAll();
        } else if (act == 910) {
            // The raw string is handed on unparsed; handling is left to NpcTaskMenu.
            NpcTaskMenu.handleTeamMessage(tower,strData);
        } else if (act == 908) {
            // Acts 908, 906, 907 and 909 all require state 74 or forceAllow and an existing
            // teamInfo; otherwise they change nothing.
            if(CityScene.getInstance().state == 74 || tower.forceAllow ){
                if(tower.teamInfo!=null){
                    tower.teamInfo.visible = true;
                }
            }
        } else if (act == 906) {
            // Hides the team panel, while 908 and 907 show it again.
            if(CityScene.getInstance().state == 74 || tower.forceAllow ){
                if(tower.teamInfo!=null){
                    tower.teamInfo.visible = false;
                }
            }
        } else if (act == 907) {
            if(CityScene.getInstance().state == 74 || tower.forceAllow ){
                if(tower.teamInfo!=null){
                    tower.teamInfo.visible = true;
                    // Rows are six entries, [iid, roleid, job, level, vip, pos]; the leader keeps
                    // every row in place, while a member splits them into own and other positions.
                    if(tower.teamInfo.isLeader ){
                        try {
                            JSONArray jsonArray = new JSONArray(strData);
                            if(jsonArray!=null){
                                // Both arrays are sized to the row count and filled at index i, so
                                // a row whose length is not 6 leaves null in both at that index.
                                AttributeNames[] roleArr_friend = new AttributeNames[jsonArray.length()];
                                int[][] intArr2_friendPos = new int[jsonArray.length()][];
                                int int_leaderid = 0;
                                for(int i = 0;jsonArray!= null && i<jsonArray.length();++i){
                                    JSONArray localArray = jsonArray.optJSONArray(i);
                                    if(localArray!=null){
                                        if(localArray.length()==6){
                                            int iid = localArray.optInt(0);
                                            // No row is skipped as own here, so the leader id
                                            // passed on is the iid of the last six-entry row,
                                            // whoever it belongs to.
                                            int_leaderid = iid;
                                            int roleid = localArray.optInt(1);
                                            int int_job = localArray.optInt(2);
                                            int level = localArray.optInt(3);
                                            int vip = localArray.optInt(4);
                                            int pos = localArray.optInt(5);
                                            // The mapped slot is stored exactly as returned, with
                                            // no check for -1 in this branch.
                                            int int_pos_client = NpcTaskMenu.findSlotOf(tower,pos);
                                            if(roleid == 0){
                                                roleid = iid;
                                            }
                                            AttributeNames temp = new AttributeNames(
                                                    int_job, 1,NpcTaskMenu.getDefaultFont());
                                            temp.setId(roleid);
                                            temp.setLevel(level);
                                            temp.setVip(vip);
                                            roleArr_friend[i] = temp;
                                            int intArr1_temp[] = new int[]{roleid,int_pos_client};
                                            intArr2_friendPos[i] = intArr1_temp;
                                        }
                                    }
                                }
                                DebugLog.printIntMatrix(intArr2_friendPos,"intArr2_friendPos");
                                DebugLog.verbose(NpcTaskMenu.TAG, "roleArr_friend的长度：" + roleArr_friend.length);
                                // The leader's panel gets the full arrays, row-aligned and nulls
                                // included.
                                tower.teamInfo.setFriends(roleArr_friend,intArr2_friendPos,
                                        int_leaderid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }else{
                        try {
                            JSONArray jsonArray = new JSONArray(strData);
                            if(jsonArray!=null){
                                // The own character is again recognised by comparing its role id
                                // with the iid column of each row.
                                int selfRoleId =GameData.getInstance().teamRoles[GameData.selfIndex].getId();
                                int[][] intArr2_selfPos = null;
                                int[][] intArr2_friendPos = null;
                                AttributeNames[] roleArr_friend = null;
                                int int_iid = 0;
                                int int_lev = 0;
                                int int_vip = 0;
                                int int_job = 0;
                                int roleid = 0;
                                int[] intArr1_temp = new int[2];
                                int int_leaderid = 0;
                                for(int i = 0;jsonArray != null && i<jsonArray.length();++i){
                                    JSONArray localArray = jsonArray.optJSONArray(i);
                                    if(localArray!=null){
                                        if(localArray.length() == 6){
                                            int_iid = localArray.optInt(0);
                                            roleid = localArray.optInt(1);
                                            int_job = localArray.optInt(2);
                                            int_lev = localArray.optInt(3);
                                            int_vip = localArray.optInt(4);
                                            int pos = localArray.optInt(5);
                                            int int_pos_client = NpcTaskMenu.findSlotOf(tower,pos);
                                            if(roleid == 0){
                                                roleid = int_iid;
                                            }
                                            // For example, with selfRoleId 5 and rows with iid 5
                                            // and iid 9, the first goes to intArr2_selfPos and the
                                            // second becomes the only friend, leaving int_leaderid
                                            // at 9.
                                            if(int_iid== selfRoleId){
                                                intArr1_temp = new int[2];
                                                intArr1_temp[0] = roleid;
                                                intArr1_temp[1] = int_pos_client;
                                                intArr2_selfPos = (int[][]) CommonUtil.append(intArr2_selfPos, intArr1_temp);
                                            }else{
                                                AttributeNames role1 = new AttributeNames(
                                                        int_job, 1,NpcTaskMenu.getDefaultFont());
                                                role1.setId(roleid);
                                                role1.setLevel(int_lev);
                                                role1.setVip(int_vip);
                                                // Appending packs members without gaps, unlike the
                                                // leader branch, so roleArr_friend has no null
                                                // entries.
                                                roleArr_friend = (AttributeNames[]) CommonUtil.append(roleArr_friend, role1);
                                                int_leaderid = int_iid;
                                                intArr1_temp = new int[2];
                                                intArr1_temp[0] = roleid;
                                                intArr1_temp[1] = int_pos_client;
                                                intArr2_friendPos = (int[][]) CommonUtil.append(intArr2_friendPos, intArr1_temp);
                                            }
                                        }
                                    }
                                }
                                DebugLog.printIntMatrix(intArr2_selfPos,"intArr2_pos_self");
                                DebugLog.printIntMatrix(intArr2_friendPos,"intArr2_pos_friend");
                                DebugLog.verbose(NpcTaskMenu.TAG, "roleArr_friend的长度：" + (roleArr_friend == null ? 0 : roleArr_friend.length));
                                // Any of the three arrays may be null when the payload had no
                                // matching rows; int_leaderid stays 0 when there were no other
                                // members.
                                tower.teamInfo.refreshPositions(intArr2_selfPos,roleArr_friend,intArr2_friendPos,
                                        int_leaderid);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }else if (act == 909) {
            if(CityScene.getInstance().state == 74 || tower.forceAllow ){
                if(tower.teamInfo!=null){
                    // Only marks the panel dirty; no payload is read for this act.
                    tower.teamInfo.dirty = true;
                }
            }
        } else if (act == 911) {// partners revived
            if(CityScene.getInstance().state == 74 || tower.forceAllow ){
                if(tower.teamInfo!=null){//有队伍
                    if(tower.teamInfo.friendAttrs!=null){
                        // Each partner's level is re-applied through setLevel with its own current
                        // value; null entries, such as those left by a 902 update, are skipped.
                        for (int i = 0; tower.teamInfo.friendAttrs!=null && i < tower.teamInfo.friendAttrs.length; i++) {//队友
                            AttributeNames temp = tower.teamInfo.friendAttrs[i];
                            if(temp!= null){
                                temp.setLevel(temp.getLevel());
                            }
                        }
                    }
                    // The selection is cleared and the active slot returns to the default slot
                    // after a revive.
                    tower.selectedIndex = -1;
                    tower.activeSlot = tower.defaultSlot;
                }
            }
            // The revive message shows in every state, even when no panel was touched.
            MessageBox.showMessage("众生塔","您的战友满血复活！充满活力！",null);
        } else if (act == 912) {// tower reward
            // The reward flag and the pending team are cleared before anything else, so they are
            // reset even if the floor lookup finds nothing.
            GameData.getInstance().rewardPending = false;
            NpcTaskMenu.pendingTeam = null;
            String localStringBuffer = "众生塔的奖励：" + strData;
            tower.showInfo(localStringBuffer,2);
            // The payload is the highest floor reached as text, also shown as-is in the info line
            // above.
            int curFloor = CommonUtil.toInt(strData);
            int jadeReward = 0;
            int shardReward = 0;
            // The floor must match an entry of rewardLevels exactly; a negative index, or one
            // beyond rewardTable, leaves both rewards at 0. If rewardLevels held 10 and 20 and
            // strData were "20", index 1 would select rewardTable[1].
            int floorIdx = CommonUtil.indexOf(NpcTaskMenu.rewardLevels, curFloor);
            if (floorIdx > -1 && floorIdx < NpcTaskMenu.rewardTable.length) {
                int[][] floorRewards = NpcTaskMenu.rewardTable[floorIdx];
                for (int j = 0; floorRewards != null
                        && j < floorRewards.length; j++) {
                    int[] tempRw = floorRewards[j];
                    // Reward entries are [type, value] pairs: type 1 sets the jade amount and type
                    // 2 the shard amount, other types are ignored, and a later pair of the same
                    // type overwrites an earlier one. For example, {{1, 50}, {2, 3}} gives 50 and
                    // 3.
                    if (tempRw != null && tempRw.length == 2) {
                        int type = tempRw[0];
                        int value = tempRw[1];
                        if (type == 1) {
                            jadeReward = value;
                        }else if (type == 2) {
                            shardReward = value;
                        }
                    }
                }
            }
            // The first image marks the jade amount and the second the shard amount, matching the
            // two values computed above.
            String message = "众生塔结束，您最高到达"
                    + "<0xfff1e80c>"
                    + curFloor
                    + "</>"
                    + "层，恭喜您获得奖励："
                    + "|<img>/ui/menu_icon_yl.png</>"
                    + "   <0xffffffff>"
                    + jadeReward
                    + "</>"
                    + "   <img>/ui/menu_icon_sw.png</> <0xffffff00>"
                    + shardReward +"</>";
            // The dialog appears only in state 74 or with forceAllow, but the public notice below
            // is always added.
            if(CityScene.getInstance().state == 74 || tower.forceAllow ){
                MessageBox.showDialog("众生塔", message, null);
            }
            MessageManager2.getInstance().addNoticeSimple("众生塔奖励",message, 74, progress, MessageManager2.TYPE_PUBLIC);

            // Both amounts are credited on every reward push, even when the lookup left them at 0.
            GameData.getInstance().addBonusPoints(303, 2, jadeReward);
            GameData.getInstance().addMoney(303, 2,shardReward);
        }else if(act == 913){// a team can no longer be joined
            // The payload is a number matched against roleLevel of the join slots in noteamInfor.
            int key = CommonUtil.toInt(strData);
            if(CityScene.getInstance().state == 74 || tower.forceAllow ){
                if(tower.noteamInfor!=null && tower.noteamInfor.slots != null){
                    for(int i=0; tower.noteamInfor.slots != null && i<tower.noteamInfor.slots.size();i++){
                        TeamMemberSlot temp = (TeamMemberSlot) tower.noteamInfor.slots.get(i);
                        if(temp!=null){
                            // Only slots in join mode are checked; the first one with a matching
                            // roleLevel is disabled and the scan stops.
                            if(temp.state == temp.MODE_JOIN){
                                if(key == temp.roleLevel){
                                    temp.setEnabled(false);
                                    DebugLog.verbose(NpcTaskMenu.TAG,"id:"+key+"队伍不能再加入了！");
                                    break;
                                }
                            }
                        }
                    }
                    // Returns whether or not a slot matched, once the slot list has been scanned.
                    return;
                }
            }
        }
    }
}
