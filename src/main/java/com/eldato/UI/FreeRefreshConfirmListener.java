/*
 * Confirmation callback that sends a single-slot book refresh for the slot index captured when the
 * dialog was built, ignoring the callback arguments.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class FreeRefreshConfirmListener implements ActionCallback {
    final RefreshClickListener clickListener;
    final int slotIndex;

    FreeRefreshConfirmListener(RefreshClickListener refreshClickListener, int i) {
        this.clickListener = refreshClickListener;
        this.slotIndex = i;
    }

    @Override
    public void onCallback(int v, String data) {
        this.clickListener.panel.sendRefreshBook(this.slotIndex);
    }
}
