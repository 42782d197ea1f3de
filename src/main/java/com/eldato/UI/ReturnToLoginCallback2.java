package com.eldato.UI;

/**
 * Run on the GL thread after restartLoginFull: back to the cover, where a touch signs in again.
 */
class ReturnToLoginCallback2 implements Runnable {

    @Override
    public void run() {
        LoginView view = LoginView.getInstance();
        if (view != null) {
            LoginView.screenState = LoginView.stateCover;
            view.isAllowTouch = true;
        }
    }
}
