/*
 * Forwards only act 10 text results to the activity's handler as a Message whose data bundle holds
 * "act", "result" and "strData". Every other act value is ignored.
 */
package com.eldato.bbs;

import android.os.Message;

import com.eldato.XianMo_OL.TextListener;
import com.eldato.XianMo_OL.DebugLog;

final class CatNewsResultListener implements TextListener {
    final XianmoBBSContentActivity view;

    CatNewsResultListener(XianmoBBSContentActivity view) {
        this.view = view;
    }

    @Override
    public void onText(int act, int result, String data) {
        if (act == 10) {
            DebugLog.info("查看消息", " strData = " + data);
            Message message = new Message();
            message.getData().putInt("act", act);
            message.getData().putInt("result", result);
            message.getData().putString("strData", data);
            view.handler.sendMessage(message);
        }
    }
}
