package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

import java.util.Timer;

/**
 * Asks for an activation code by SMS (once per codeResendDelay), then watches the inbox for the
 * reply until the code is filled in.
 */
class SendCodeListener implements ClickListener {
    final LoginView owner;

    SendCodeListener(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public boolean onClick(Widget widget) {
        long now = System.currentTimeMillis();
        if (owner.codeSentTime != 0L && now - owner.codeSentTime < owner.codeResendDelay) {
            return true;
        }
        owner.codeSentTime = now;
        owner.sendSMS(LoginView.cdKeyPrefix, GameData.userId != null ? GameData.userId : "");
        owner.autoReadCode = true;
        if (owner.loginTimer != null) {
            owner.loginTimer.cancel();
        }
        owner.loginTimer = new Timer();
        owner.loginTask = new LoginTask(owner);
        owner.loginTimer.schedule(owner.loginTask, LoginTask.PERIOD, LoginTask.PERIOD);
        return true;
    }
}
