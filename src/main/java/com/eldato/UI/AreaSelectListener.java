package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.DebugLog;

/**
 * An area of the option menu: its id becomes the channel id that the requests send.
 */
class AreaSelectListener implements ClickListener {
    final LoginView owner;
    final int index;

    AreaSelectListener(LoginView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public boolean onClick(Widget widget) {
        App.channelId = App.areaIds[index];
        DebugLog.verboseCall(LoginView.logTag, "selectArea", "channelId=" + App.channelId);
        return true;
    }
}
