package com.eldato.XianMo_OL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The flower escorts (护花) as the server hands them over: the player's own escort and the one
 * helped, from the role data at login ("escort": {"own": [...], "help": [...]}, each an Escort
 * array), and the escorts under way in the city, from the reply to act 1701 (an array of Escort
 * arrays). The player's own escort never enters the list, as with the escort pushes.
 */
public class FriendInvitePanel {

    public static void setEscortData(JSONObject escort) {
        GameData data = GameData.getInstance();
        data.ownEscort = null;
        data.helpEscort = null;
        if (escort == null) {
            return;
        }
        JSONArray own = escort.optJSONArray("own");
        if (own != null && own.length() > 0) {
            data.ownEscort = new Escort(own, 0);
        }
        JSONArray help = escort.optJSONArray("help");
        if (help != null && help.length() > 0) {
            data.helpEscort = new Escort(help, 0);
        }
    }

    public static void updateList(JSONArray list) {
        GameData data = GameData.getInstance();
        Escort[] escorts = null;
        int selfId = data.teamRoles != null && data.teamRoles[GameData.selfIndex] != null ? data.teamRoles[GameData.selfIndex].getId() : 0;
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONArray(i) == null) {
                continue;
            }
            Escort escort = new Escort(list, i);
            if (escort.getOwnerId() != selfId) {
                escorts = Escort.append(escorts, escort);
            }
        }
        data.escortList = escorts;
    }
}
