package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;

/**
 * Takes the pay SDK's answer: 0 paid, anything else not paid, its message shown. The purchase is
 * over either way.
 */
public class PayResultCallback implements ActionCallback {
    final PayView owner;

    public PayResultCallback(PayView owner) {
        this.owner = owner;
    }

    @Override
    public void onCallback(int result, String message) {
        PayView.payResult = (byte) result;
        PayView.payResultData = message;
        PayView.paying = false;
        DebugLog.info("PayView", "支付结果=" + result + "，" + message + "，订单号=" + PayView.orderId);
        RechargePanel.clearPay();
        if (result != 0) {
            MessageBox.show("提示", message, null);
        }
    }
}
