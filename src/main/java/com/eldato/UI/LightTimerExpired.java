/*
 * Runs when the light countdown ends: it resets the glow, shows power panel function 22, removes
 * and nulls the countdown dialog, and then schedules the stake end timer for the current day
 * count.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.DebugLog;

final class LightTimerExpired implements ActionCallback {
    LightTimerExpired() {
    }

    @Override
    public void onCallback(int action, String value) {
        RaceScene.resetGlow();
        PowerPanel.getCurrent().setFunctionVisible(22, true);
        DialogManager.getInstance().remove(RaceScene.lightCountdown);
        RaceScene.lightCountdown = null;
        // The next timer in the chain is started only after the old countdown dialog has been
        // removed and its reference nulled.
        RaceScene.scheduleStakeEndTimer(RaceScene.dayCount);
        DebugLog.print(RaceScene.logTag + "=============myTime_temp的倒计时间到了============");
        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0, "光圈变亮了=============myTime_temp的倒计时间到了============", false);
    }
}
