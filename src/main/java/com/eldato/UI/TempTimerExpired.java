/*
 * Runs when the stake countdown ends: it logs the event, hides power panel function 22, removes
 * and nulls RaceScene.stakeCountdown, and schedules the race start timer for the current day
 * count.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.DebugLog;

final class TempTimerExpired implements ActionCallback {
    TempTimerExpired() {
    }

    @Override
    public void onCallback(int action, String value) {
        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0, "=============myTime_tempT的倒计时间到了============", false);
        PowerPanel.getCurrent().setFunctionVisible(22, false);
        DialogManager.getInstance().remove(RaceScene.stakeCountdown);
        RaceScene.stakeCountdown = null;
        // Together with LightTimerExpired this chains the phases: the end of the light phase
        // schedules the stake end timer, and the end of the stake phase schedules the race start
        // timer.
        RaceScene.scheduleRaceStartTimer(RaceScene.dayCount);
        DebugLog.print(RaceScene.logTag + "=============myTime_tempT的倒计时间到了============");
    }
}
