/*
 * Confirm callback of the vice-leader dialog. If the panel already has a vice leader, it reloads
 * the list, restores the page and shows an info box instead. Otherwise it selects the member's row
 * and calls changeRole with the playerId, 1 and 1.
 */
package com.eldato.UI;

class PromoteHelperConfirmListener implements com.eldato.XianMo_OL.ActionCallback {
    final HelperRoleDialogListener owner;

    PromoteHelperConfirmListener(HelperRoleDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int actionId, String msg) {
        if (owner.panel.hasViceLeader()) {
            owner.panel.reloadList();
            if (owner.panel.pageOffset > owner.panel.visibleCount) {
                owner.panel.setPage(0);
            } else {
                owner.panel.setPage(owner.panel.pageOffset);
            }
            MessageBox.showInfo("\u63d0\u793a", "\u5e2e\u6d3e\u5df2\u6709\u526f\u5e2e\u4e3b\uff01", null);
            return;
        }
        owner.panel.selectedIndex = owner.item.index;
        owner.panel.changeRole(owner.item.member.playerId, 1, 1);
    }
}
