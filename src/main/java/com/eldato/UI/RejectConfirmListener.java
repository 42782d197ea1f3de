package com.eldato.UI;

/**
 * Confirmed reject: stores the row's slot as the panel selection, then calls handleRequest with
 * the request's itemId and 1, where the accept path uses 0.
 */
class RejectConfirmListener implements com.eldato.XianMo_OL.ActionCallback {
    final RejectApplicationListener owner;

    RejectConfirmListener(RejectApplicationListener owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int actionId, String msg) {
        owner.row.panel.selectedIndex = owner.slot;
        owner.row.panel.handleRequest(owner.request.itemId, 1);
    }
}
