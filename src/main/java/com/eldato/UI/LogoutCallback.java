package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.TextListener;

final class LogoutCallback implements ActionCallback, TextListener {
    LogoutCallback() {
    }

    @Override
    public void onCallback(int i, String s) {
        RechargePanel.clearPay();
        DialogManager.getInstance().remove(GameData.getInstance().currentDialog);
        GameData.getInstance().currentDialog = null;
    }

    /**
     * The reply to the account logout (202): whatever it says, the player's pay and dialog are
     * dropped and the login screen starts again from the cover.
     */
    @Override
    public void onText(int id, int status, String text) {
        LoginView.isSending = false;
        onCallback(status, text);
        LoginView.restartLoginFull(App.getInstance().getActivity());
    }
}
