/*
 * Confirmation callback that asks the skill panel to refresh every book slot at once, ignoring the
 * callback arguments.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RefreshAllConfirmListener implements ActionCallback {
    final RefreshClickListener clickListener;

    RefreshAllConfirmListener(RefreshClickListener refreshClickListener) {
        this.clickListener = refreshClickListener;
    }

    @Override
    public void onCallback(int v, String data) {
        this.clickListener.panel.sendRefreshAll();
    }
}
