/*
 * Callback that sets the static CornucopiaPanel.showBuyConfirm: false for code 1, true for any
 * other code.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ServerFlagListener implements ActionCallback {
    final CornucopiaPanel owner;

    ServerFlagListener(CornucopiaPanel owner0) {
        owner = owner0;
    }

    @Override
    public void onCallback(int code, String message) {
        boolean flag = code == 1 ? false : true;
        CornucopiaPanel.showBuyConfirm = flag;
    }
}
