package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DialogManager;
import com.eldato.XianMo_OL.GameData;

final class LogoutCallback implements ActionCallback {
    LogoutCallback() {
    }

    @Override
    public void onCallback(int i, String s) {
        RechargePanel.clearPay();
        DialogManager.getInstance().remove(GameData.getInstance().currentDialog);
        GameData.getInstance().currentDialog = null;
    }
}
