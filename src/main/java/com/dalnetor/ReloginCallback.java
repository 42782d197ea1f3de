/*
 * Callback for PayCallback's -102 dialog. It ignores its arguments, restarts the full login view
 * and then logs the SDK account out.
 */
package com.dalnetor;

import com.eldato.UI.LoginView;
import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ReloginCallback implements ActionCallback {
    final PayCallback payCallback;

    ReloginCallback(final PayCallback payCallback) {
        this.payCallback = payCallback;
    }

    @Override
    public void onCallback(int resultCode, String result) {
        LoginView.restartLoginFull(App.getInstance().getActivity());
        PaySdkManager.logout(App.getInstance().getActivity());
    }
}
