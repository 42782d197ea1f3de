/*
 * Runs when the race start countdown ends: it removes that countdown's dialog, nulls the static
 * reference in RaceScene, and sends the countdown request. It logs the event to both the debug log
 * and the ractiplog file.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.ActionLogger;
import com.eldato.XianMo_OL.DebugLog;

final class RaceStartTimerExpired implements ActionCallback {
    RaceStartTimerExpired() {
    }

    @Override
    public void onCallback(int action, String value) {
        DialogManager.getInstance().remove(RaceScene.raceCountdown);
        RaceScene.raceCountdown = null;
        RaceScene.sendCountdownRequest();
        DebugLog.print(RaceScene.logTag + "=============myTime_raceStart高级场的开赛时间到了============");
        ActionLogger.logToFileWithPrefix("ractiplog", 0, 0, "=============myTime_raceStart高级场的开赛时间到了============", false);
    }
}
