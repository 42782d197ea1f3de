/*
 * Runs on App's handler after the server accepts an order. It resets PayView's stored result and
 * sets PayView.orderId to the server's data. It then calls buyItem with the purchase details kept
 * on the listener, passing the price as a decimal string that buyItem parses back to an int.
 */
package com.dalnetor;

import com.eldato.UI.PayResultCallback;
import com.eldato.UI.PayView;
import com.eldato.XianMo_OL.DebugLog;

import java.util.Objects;

class PayRunnable implements Runnable {
    final OrderRequestListener owner;
    final String strData;

    PayRunnable(final OrderRequestListener owner, final String strData) {
        this.owner = owner;
        this.strData = strData;
    }

    @Override
    public void run() {
        PayView.payResultData = null;
        PayView.payResult = -1;
        DebugLog.print("dddd result_pay=" + (int) PayView.payResult);
        PayView.orderId = strData;
        // requireNonNull throws NullPointerException here if PayView has no instance; the
        // exception is not caught in run.
        PaySdkManager.buyItem(PayView.orderId, owner.productName, owner.appOrderId, "" + owner.price, owner.extend, new PayResultCallback(Objects.requireNonNull(PayView.getInstance())));
    }
}
