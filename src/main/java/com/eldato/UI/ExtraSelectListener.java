package com.eldato.UI;

import com.eldato.XianMo_OL.CardFaceValueRequest;
import com.eldato.XianMo_OL.DebugLog;

/**
 * A server zone of the option menu (zoneNames): the first is zone 1 (test), the second zone 2.
 */
class ExtraSelectListener implements ClickListener {
    final LoginView owner;
    final int index;

    ExtraSelectListener(LoginView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public boolean onClick(Widget widget) {
        CardFaceValueRequest.serverZone = index + 1;
        DebugLog.verboseCall(LoginView.logTag, "selectZone", "serverZone=" + CardFaceValueRequest.serverZone);
        return true;
    }
}
