/*
 * Confirms the result for the selected button in the race scene: it passes one result id to
 * RaceScene.chooseResult, then marks the scene finished.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class ConfirmResultClick implements ClickListener {
    final RaceScene outer;

    ConfirmResultClick(RaceScene panel) {
        this.outer = panel;
    }

    @Override
    public boolean onClick(Widget button) {
        // A stake result id of -1 at the selected index means nothing was staked there, so today's
        // result id at the same index is sent instead. Otherwise the staked id is used. Both paths
        // log the index first.
        if (outer.stakeResultIds[outer.selectedIdx] == -1) {
            DebugLog.print(RaceScene.logTag + "=============selectButtonIndex=============:" + outer.selectedIdx);
            DebugLog.print(RaceScene.logTag + "arr_resultId[selectButtonIndex] == -1");
            RaceScene.chooseResult(outer, outer.todayResultIds[outer.selectedIdx]);
        } else {
            DebugLog.print(RaceScene.logTag + "=============selectButtonIndex=============:" + outer.selectedIdx);
            DebugLog.print(RaceScene.logTag + "=============arr_resultId[selectButtonIndex]=======:" + outer.stakeResultIds[outer.selectedIdx]);
            RaceScene.chooseResult(outer, outer.stakeResultIds[outer.selectedIdx]);
        }
        outer.finished = true;
        return true;
    }
}
