/*
 * Whatever the dialog returns, this callback calls relogin on the panel rather than refreshing it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RefreshOnDialogCallback implements ActionCallback {
    RefreshOnDialogCallback(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.relogin();
    }

    final RechargePanel owner;
}
