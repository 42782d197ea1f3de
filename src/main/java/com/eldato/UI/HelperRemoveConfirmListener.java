package com.eldato.UI;

/**
 * Confirm callback of the leader-transfer dialog in HelperRoleDialogListener. It selects the
 * member's row index, then calls transferLeader with the member's playerId.
 */
class HelperRemoveConfirmListener implements com.eldato.XianMo_OL.ActionCallback {
    final HelperRoleDialogListener owner;

    HelperRemoveConfirmListener(HelperRoleDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int actionId, String msg) {
        owner.panel.selectedIndex = owner.item.index;
        owner.panel.transferLeader(owner.item.member.playerId);
    }
}
