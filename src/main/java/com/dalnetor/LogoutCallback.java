/*
 * Only logs the logout result: -104 is logged as success and -103 as failure; any other code is
 * ignored, and no game callback is notified.
 */
package com.dalnetor;

import com.eldato.XianMo_OL.DebugLog;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.g;

final class LogoutCallback implements g {

    @Override
    public void a(int resultCode, MiAccountInfo arg1) {
        switch (resultCode) {

            case -104:
                DebugLog.traceCall(PaySdkManager.logTag, "logout", "注销成功");
                break;
            case -103:
                DebugLog.traceCall(PaySdkManager.logTag, "logout", "注销失败");
                break;
        }

    }

}
