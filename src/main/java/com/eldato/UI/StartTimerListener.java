/*
 * Callback run when an activity session starts: it marks the activity active and not busy, and
 * sets isLeaving on the field boss view when its current boss is shown. It clears the hint timer
 * and sets PowerPanel function 72 visible unless LotteryScreen.getStatus() is 0. For the activity
 * whose id equals LotteryScreen.timedType, it also clears changeFlag and starts the static 5000 ms
 * sessionTimer, whose callback is HideTimerListener.
 */
package com.eldato.UI;

import java.util.Objects;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.Countdown;
import com.eldato.XianMo_OL.GameData;

final class StartTimerListener implements ActionCallback {
    final ActivityInfo owner;

    StartTimerListener(ActivityInfo owner0) {
        owner = owner0;
    }

    @Override
    public void onCallback(int code, String message) {
        owner.sessionActive = true;
        if(FieldBossView.getInstance() != null) {
            if(FieldBossView.currentBoss != null) {
                if(!FieldBossView.currentBoss.hidden) {
                    FieldBossView.getInstance().isLeaving = true;
                }
            }
        }

        owner.busy = false;
        if(owner.id == LotteryScreen.timedType) {
            GameData.getInstance().changeFlag = false;
            // Any earlier session timer is removed first, so only one is registered with the
            // DialogManager.
            if(LotteryScreen.sessionTimer != null) {
                DialogManager.getInstance().removeDialog(LotteryScreen.sessionTimer);
                LotteryScreen.sessionTimer = null;
            }

            // requireNonNull throws if DialogManager.getInstance() returns null.
            LotteryScreen.sessionTimer = new Countdown(Objects.requireNonNull(DialogManager.getInstance()), 5000L, new HideTimerListener(this));
            DialogManager.getInstance().addDialog(LotteryScreen.sessionTimer);
        }

        if(owner.hintTimer != null) {
            DialogManager.getInstance().removeDialog(owner.hintTimer);
            owner.hintTimer = null;
        }

        boolean visible = LotteryScreen.getStatus() == 0 ? false : true;
        PowerPanel.getCurrent().setFunctionVisible(72, visible);
    }
}
