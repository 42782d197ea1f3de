package com.eldato.UI;

/**
 * Confirm callback of the leader-transfer dialog in HelperRoleDialogListenerB. It selects the
 * member's row index, then calls transferLeader with that member's playerId.
 */
class DemoteHelperConfirmListener implements com.eldato.XianMo_OL.ActionCallback {
    final HelperRoleDialogListenerB owner;

    DemoteHelperConfirmListener(HelperRoleDialogListenerB owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int actionId, String msg) {
        owner.panel.selectedIndex = owner.item.index;
        owner.panel.transferLeader(owner.item.member.playerId);
    }
}
