/*
 * Callback of the 5000 ms session countdown made by StartTimerListener: it calls
 * sendFieldBossGetStar2 on the city scene, then removes the static sessionTimer and clears it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.CityScene;

class HideTimerListener implements ActionCallback {
    final StartTimerListener owner;

    HideTimerListener(StartTimerListener owner0) {
        owner = owner0;
    }

    @Override
    public void onCallback(int code, String message) {
        CityScene.getInstance().sendFieldBossGetStar2();
        if(LotteryScreen.sessionTimer != null) {
            DialogManager.getInstance().removeDialog(LotteryScreen.sessionTimer);
            LotteryScreen.sessionTimer = null;
        }
    }
}
