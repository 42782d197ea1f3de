package com.eldato.UI;

/**
 * Confirm callback of the member-change dialog in HelperRoleDialogListenerB. It selects the
 * member's row index, then calls changeRole with the playerId, 0 and 0.
 */
class SetMemberConfirmListener implements com.eldato.XianMo_OL.ActionCallback {
    final HelperRoleDialogListenerB owner;

    SetMemberConfirmListener(HelperRoleDialogListenerB owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int actionId, String msg) {
        owner.panel.selectedIndex = owner.item.index;
        owner.panel.changeRole(owner.item.member.playerId, 0, 0);
    }
}
