/*
 * Continues login against the game server once SDK login reports through
 * PaySdkManager.loginCallback. On state 0 it makes the SDK user id the game account with an empty
 * password, packs username, uid and sessionid into JSON, stores that with App.setLoginData and
 * sends it through LoginView. On state 1 it only logs. Both branches clear PaySdkManager.loggingIn
 * so openLogin can start a new attempt.
 */
package com.dalnetor;

import com.eldato.UI.LoginView;
import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

import org.json.JSONException;
import org.json.JSONObject;

final class OpenLoginCallback implements ActionCallback {

    @Override
    public void onCallback(int state, String response) {
        if (state == 0) {
            DebugLog.traceCall(PaySdkManager.logTag, "openLogin", "小米登录成功，开始登录仙魔服务器");
            GameData.account = "" + PaySdkManager.userId;//用户名
            GameData.password = "";

            // If a JSON put throws, datas keeps this initial value and is still stored and sent.
            String datas = "";
            JSONObject obj = new JSONObject();
            try {
                obj.put("username", GameData.account);
                obj.put("uid", PaySdkManager.userId);
                obj.put("sessionid", PaySdkManager.sessionId);
                datas = obj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            App.setLoginData(datas);
            LoginView.getInstance().sendLoginOfUser(datas);
            PaySdkManager.loggingIn = false;
        } else if (state == 1) {
            DebugLog.traceCall(PaySdkManager.logTag, "openLogin", "小米登录失败");
            PaySdkManager.loggingIn = false;
        }
    }
}
