/*
 * Handles a click on a request row's accept button. While the guild-war window below is open it
 * never accepts; otherwise it stores the row's slot as the panel selection and passes the
 * request's itemId to handleRequest with 0. It reads shared server time and the self role's
 * faction state.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.RankRecord;

class AcceptApplicationListener implements ClickListener {
    final ApplicationRowView row;
    final ActivityPanel2 panel;
    final int slot;
    final RankRecord request;

    AcceptApplicationListener(ApplicationRowView row, ActivityPanel2 panel, int slot, RankRecord request) {
        this.row = row;
        this.panel = panel;
        this.slot = slot;
        this.request = request;
    }

    @Override
    public boolean onClick(Widget widget) {
        // guild war in progress
        if (row.panel.guildInfo != null && row.panel.guildInfo.joined && EquipPanel.minState <= GameData.getServerTime() && GameData.getServerTime() <= EquipPanel.maxState) {
            // Inside the window, only a faction role of 2 or above with signupState 1 sees an info
            // box; any other member gets no response at all.
            if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.myRole >= 2 && GameData.getInstance().teamRoles[GameData.selfIndex].faction.signupState == 1) {
                MessageBox.showInfo("\u63d0\u793a", "\u5e2e\u6218\u671f\u95f4\u4e0d\u5141\u8bb8\u5904\u7406\u7533\u8bf7", null);
            }
        } else {
            // The slot is stored before the call; 0 is the value this accept path passes, while
            // the reject confirm passes 1.
            row.panel.selectedIndex = slot;
            row.panel.handleRequest(request.itemId, 0);
        }
        return true;
    }
}
