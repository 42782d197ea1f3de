/*
 * Has the same effect as ModeResetDialogListener: whatever the dialog returns, the panel goes to
 * page 1 and is hidden.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ModeResetListener2 implements ActionCallback {
    ModeResetListener2(RechargePanel panel) {
        owner = panel;
    }

    @Override
    public void onCallback(int i, String s) {
        owner.page = 1;
        owner.shown = false;
    }

    final RechargePanel owner;
}
