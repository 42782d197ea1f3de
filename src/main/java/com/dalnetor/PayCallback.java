/*
 * Maps the SDK payment result onto PaySdkManager.instance.payCallback, which buyItem sets just
 * before the purchase call. Code 0 copies online.a() into PayView.orderId and reports 0. Codes -12
 * and -18004 report a cancel, -18003 a failure and -18006 a repeat attempt, each with code 1. Code
 * -102 shows a dialog whose callback is a ReloginCallback, and payCallback is not called. Any
 * other code does nothing.
 */
package com.dalnetor;

import com.eldato.UI.MessageBox;
import com.eldato.UI.PayView;
import com.eldato.XianMo_OL.DebugLog;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;
import com.xiaomi.gamecenter.sdk.h;

final class PayCallback implements h {

    /**
     * The purchase object built in buyItem, kept so the success branch can read online.a() from
     * it.
     */
    final MiBuyInfoOnline online;

    PayCallback(MiBuyInfoOnline online) {
        this.online = online;
    }

    @Override
    public void a(int arg0) {
        if (arg0 == 0) {
            PayView.orderId = online.a();
            String angelaBaby = "支付成功，订单号=" + PayView.orderId;
            DebugLog.traceCall(PaySdkManager.logTag, "pay", angelaBaby);
            if (PaySdkManager.instance.payCallback != null) {
                PaySdkManager.instance.payCallback.onCallback(0, "支付成功");
            }
        } else if (arg0 == -12 || arg0 == -18004) {
            DebugLog.traceCall(PaySdkManager.logTag, "pay", "取消购买");
            if (PaySdkManager.instance.payCallback != null) {
                PaySdkManager.instance.payCallback.onCallback(1, "取消购买，请重试");
            }
        } else if (arg0 == -18003) {
            DebugLog.traceCall(PaySdkManager.logTag, "pay", "支付失败");
            if (PaySdkManager.instance.payCallback != null) {
                PaySdkManager.instance.payCallback.onCallback(1, "支付失败，请重试");
            }
        } else if (arg0 == -18006) {
            DebugLog.traceCall(PaySdkManager.logTag, "pay", "正在执行，不要重复操作");
            if (PaySdkManager.instance.payCallback != null) {
                PaySdkManager.instance.payCallback.onCallback(1, "正在执行，不要重复操作");
            }

        } else if (arg0 == -102) {
            DebugLog.traceCall(PaySdkManager.logTag, "pay", "您还没有登陆，请先登陆");
            // The dialog takes over: the pay callback is not notified for this code.
            MessageBox.showDialog("提示", "您已掉线，请重新登录", new ReloginCallback(this));
        }

    }

}
