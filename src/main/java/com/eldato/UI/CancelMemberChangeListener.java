/*
 * Second callback of the member-change confirm in HelperRoleDialogListenerB. It reloads the panel
 * list and shows pageOffset again, or page 0 once pageOffset passes visibleCount.
 */
package com.eldato.UI;

class CancelMemberChangeListener implements com.eldato.XianMo_OL.ActionCallback {
    final HelperRoleDialogListenerB owner;

    CancelMemberChangeListener(HelperRoleDialogListenerB owner) {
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
