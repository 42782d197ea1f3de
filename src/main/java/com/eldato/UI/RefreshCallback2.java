/*
 * Dialog callback that ignores its arguments and refreshes the panel with the static
 * RechargePanel.refreshPage.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RefreshCallback2 implements ActionCallback {
    RefreshCallback2(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.refresh(RechargePanel.refreshPage);
    }

    final RechargePanel owner;
}
