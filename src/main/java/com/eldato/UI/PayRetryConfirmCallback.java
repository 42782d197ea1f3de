/*
 * Resumes waiting for a payment by restarting payCheckTime from now and clearing payPending, the
 * same two steps PayResultListener takes on a j of 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class PayRetryConfirmCallback implements ActionCallback {
    final PayResultListener owner;

    PayRetryConfirmCallback(PayResultListener payresultlistener) {
        owner = payresultlistener;
    }

    @Override
    public void onCallback(int i, String s) {
        RechargePanel.payCheckTime = System.currentTimeMillis();
        RechargePanel.payPending = false;
    }
}
