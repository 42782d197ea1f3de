/*
 * Turns the SDK's integer login result into a call on PaySdkManager.instance.loginCallback, which
 * startLogin sets just before starting the login. Code 0 stores the account values in
 * PaySdkManager's shared static fields and reports 0 with "登录成功". Codes -102 and -12, and any code
 * not listed, report 1 with the same retry message. Every report is skipped when no login callback
 * is set.
 */
package com.dalnetor;

import com.eldato.XianMo_OL.DebugLog;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.g;

final class LoginCallback implements g {

    @Override
    public void a(int resultCode, MiAccountInfo arg1) {
        switch (resultCode) {

            // This code neither logs nor reports, so the pending login caller gets no result for
            // it.
            case -18006:
                break;
            case -102:
                DebugLog.traceCall(PaySdkManager.logTag, "login", "登录失败");
                if (PaySdkManager.instance.loginCallback != null) {
                    PaySdkManager.instance.loginCallback.onCallback(1, "登录失败，请重试");
                }
                break;
            // Cancelling reports the same code 1 and message as a failure, so the listener cannot
            // tell the two apart.
            case -12:
                DebugLog.traceCall(PaySdkManager.logTag, "login", "取消登录");
                if (PaySdkManager.instance.loginCallback != null) {
                    PaySdkManager.instance.loginCallback.onCallback(1, "登录失败，请重试");
                }
                break;
            case 0:
                // Stored before onCallback(0) because OpenLoginCallback reads userId and sessionId
                // from these fields to build the server login request.
                PaySdkManager.userId = arg1.a();
                PaySdkManager.sessionId = arg1.b();
                String angelaBaby = "登录成功，小米uid=" + PaySdkManager.userId;
                DebugLog.traceCall(PaySdkManager.logTag, "login", angelaBaby);
                if (PaySdkManager.instance.loginCallback != null) {
                    PaySdkManager.instance.loginCallback.onCallback(0, "登录成功");
                }
                break;
            default:
                DebugLog.traceCall(PaySdkManager.logTag, "login", "登录失败default");
                if (PaySdkManager.instance.loginCallback != null) {
                    PaySdkManager.instance.loginCallback.onCallback(1, "登录失败，请重试");
                }
                break;
        }

    }


}
