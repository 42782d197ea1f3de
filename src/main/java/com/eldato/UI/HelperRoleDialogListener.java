/*
 * Reacts to a choice in a guild member's role menu. Outside the guild-war window, choice 0 opens a
 * leader-transfer confirm and choice 1 opens a vice-leader confirm. Each confirm is wired with
 * callbacks that act on this panel and member row.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

class HelperRoleDialogListener implements ItemSelectListener {
    final ActivityPanel2 panel;
    final GuildMemberRowWidget item;

    HelperRoleDialogListener(ActivityPanel2 panel, GuildMemberRowWidget item) {
        this.panel = panel;
        this.item = item;
    }

    @Override
    public boolean onItemSelected(CheckBoxWidget checkBox, int choice) {
        // guild war in progress
        if (panel.guildInfo != null && panel.guildInfo.joined && EquipPanel.minState <= GameData.getServerTime() && GameData.getServerTime() <= EquipPanel.maxState) {
            // Inside the window, a role of 2 or above with signupState 1 gets the list reloaded,
            // the page restored and an info box; other members get no response.
            if (GameData.getInstance().teamRoles[GameData.selfIndex].faction.myRole >= 2 && GameData.getInstance().teamRoles[GameData.selfIndex].faction.signupState == 1) {
                panel.reloadList();
                if (panel.pageOffset > panel.visibleCount) {
                    panel.setPage(0);
                } else {
                    panel.setPage(panel.pageOffset);
                }
                MessageBox.showInfo("\u63d0\u793a", "\u5e2e\u6218\u671f\u95f4\u4e0d\u5141\u8bb8\u8c03\u6574\u804c\u4f4d", null);
            }
        } else if (choice == 0) {
            // The member name is wrapped in a markup tag for the dialog. The first callback
            // transfers leadership and the second reloads the page.
            MessageBox.showConfirm("\u5e2e\u4e3b\u7985\u8ba9", "\u5c06\u5e2e\u4e3b\u4e4b\u4f4d\u7985\u8ba9\u4e0e<0xff9afc00>" + item.member.playerName + "</>|\u662f\u5426\u786e\u5b9a\uff1f", new HelperRemoveConfirmListener(this), new RefreshPageConfirmListener(this));
        } else if (choice == 1) {
            // The first callback checks for an existing vice leader before changing the role;
            // choice values other than 0 and 1 do nothing.
            MessageBox.showConfirm("\u8bbe\u7acb\u526f\u5e2e\u4e3b", "\u5c06<0xff9afc00>" + item.member.playerName + "</>\u63d0\u5347\u4e3a\u526f\u5e2e\u4e3b|\u662f\u5426\u786e\u5b9a", new PromoteHelperConfirmListener(this), new RefreshPageCancelListener(this));
        }
        // Always reports the selection as handled.
        return true;
    }
}
