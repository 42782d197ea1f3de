package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class ConfirmResultClick implements ClickListener {
    final RaceScene outer;

    ConfirmResultClick(RaceScene panel) {
        this.outer = panel;
    }

    @Override
    public boolean onClick(Widget button) {
        // -1 in resultIds means no id for this choice, so the same index in fallbackResultIds is
        // used instead.
        if (outer.resultIds[outer.selectedIndex] == -1) {
            DebugLog.print(RaceScene.logPrefix + "=============selectButtonIndex=============:" + outer.selectedIndex);
            DebugLog.print(RaceScene.logPrefix + "arr_resultId[selectButtonIndex] == -1");
            RaceScene.chooseResult(outer, outer.fallbackResultIds[outer.selectedIndex]);
        } else {
            DebugLog.print(RaceScene.logPrefix + "=============selectButtonIndex=============:" + outer.selectedIndex);
            DebugLog.print(RaceScene.logPrefix + "=============arr_resultId[selectButtonIndex]=======:" + outer.resultIds[outer.selectedIndex]);
            RaceScene.chooseResult(outer, outer.resultIds[outer.selectedIndex]);
        }
        // Set after chooseResult whichever id was used.
        outer.resultChosen = true;
        return true;
    }
}
