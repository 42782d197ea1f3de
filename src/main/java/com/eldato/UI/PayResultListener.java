/*
 * Handles each reply of the pending-payment check and logs the stored request text for id i. A j
 * of 0 resets the wait, and 1 either offers a choice through the PayRetry callbacks or ends the
 * check. Any other value ends the check with a timeout error that names productName.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.NetRequest;
import com.eldato.XianMo_OL.TextListener;

class PayResultListener implements TextListener {
    PayResultListener(RechargePanel panel, String s) {
        owner = panel;
        productName = s;
    }

    @Override
    public void onText(int i, int j, String s) {
        DebugLog.verboseCall(RechargePanel.TAG, "NetListener", "" + (String) NetRequest.lastMessages.get(Integer.valueOf(i)) + ",result=" + j + ",strData=" + s);
        if (j == 0) {
            // PayRetryConfirmCallback repeats these two steps, so choosing to keep waiting has the
            // same effect as this reply.
            RechargePanel.payCheckTime = System.currentTimeMillis();
            RechargePanel.payPending = false;
        } else if (j == 1) {
            if (s.indexOf("") >= 0) {
                // PayRetryConfirmCallback resumes the wait, and PayRetryCancelCallback calls
                // relogin on the panel.
                MessageBox.confirm("", s + "\uff0c\u70b9\u201c\u786e\u5b9a\u201d\u7ee7\u7eed\u7b49\u5f85\uff0c\u70b9\u201c\u653e\u5f03\u201d\u91cd\u65b0\u767b\u5f55\u786e\u8ba4\u662f\u5426\u5f97\u5230\u60a8\u8d2d\u4e70\u7684\u5546\u54c1", new PayRetryConfirmCallback(this), new PayRetryCancelCallback(this));
            } else {
                MessageBox.show("", s, null);
                RechargePanel.stopPayCheck();
            }
        } else {
            RechargePanel.stopPayCheck();
            App.getInstance().showError("" + productName + "\u652f\u4ed8\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55\u786e\u8ba4\u662f\u5426\u5df2\u5f97\u5230\u60a8\u8d2d\u4e70\u7684\u5546\u54c1");
        }
    }

    final String productName;
    final RechargePanel owner;
}
