package com.eldato.UI;

/**
 * Second callback of the leader-transfer confirm in HelperRoleDialogListener. It reloads the list
 * and shows pageOffset again, or page 0 when pageOffset exceeds visibleCount.
 */
class RefreshPageConfirmListener implements com.eldato.XianMo_OL.ActionCallback {
    final HelperRoleDialogListener owner;

    RefreshPageConfirmListener(HelperRoleDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int actionId, String msg) {
        owner.panel.reloadList();
        if (owner.panel.pageOffset > owner.panel.visibleCount) {
            owner.panel.setPage(0);
        } else {
            owner.panel.setPage(owner.panel.pageOffset);
        }
    }
}
