package com.eldato.UI;

import java.util.TimerTask;

/**
 * Looks in the SMS inbox for the activation code that was asked for; setLastLogin cancels the
 * timer once the code is in.
 */
class LoginTask extends TimerTask {
    static final long PERIOD = 5000L;
    final LoginView owner;

    LoginTask(LoginView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fillActivationCode();
    }
}
