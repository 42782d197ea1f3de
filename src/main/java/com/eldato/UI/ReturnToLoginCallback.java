package com.eldato.UI;

/**
 * Run on the GL thread after restartLogin: the account is still signed in, so the server list is
 * asked for again and the home screen follows its reply.
 */
class ReturnToLoginCallback implements Runnable {

    @Override
    public void run() {
        LoginView view = LoginView.getInstance();
        if (view != null) {
            view.sendGetServerList();
        }
    }
}
