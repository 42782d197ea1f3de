package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.TextListener;

/**
 * The reply to the role logout (339): the role is off the server, so the login screen comes back
 * with the server list.
 */
class PlayerLogoutCallback implements TextListener {

    @Override
    public void onText(int id, int status, String text) {
        DebugLog.verboseCall(LoginView.logTag, "PlayerLogout", "result=" + status + ",strData=" + text);
        if (status == 0 && LoginView.getInstance() != null) {
            LoginView.restartLogin(LoginView.getInstance().getContext());
        }
    }
}
