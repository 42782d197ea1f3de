/*
 * Click handler for entry 5 of knockout round 0 in the current area. It selects that entry as
 * myRecord, requests partner data using its elements 0 and 2 parsed as ints, and opens the
 * player-info panel.
 */
package com.eldato.UI;

class LoadSlot5Click implements ClickListener {
    final CrossServerContestView screen;

    LoadSlot5Click(CrossServerContestView screen) {
        this.screen = screen;
    }

    @Override
    public boolean onClick(Widget paramBaseItem) {
        // Each array level is checked for null before indexing; lengths are not checked, so
        // curArea and index 5 must be in range.
        if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0] != null) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][5] != null)) {
            this.screen.myRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][5];
            this.screen.requestPartner(Integer.parseInt(this.screen.myRecord[0]), Integer.parseInt(this.screen.myRecord[2]));
            this.screen.showPlayerInfo = true;
        } else {
            // When the entry is missing, a tip says there is no such character info and myRecord
            // keeps its old value.
            MessageBox.showTip("提示", "无此人物信息", null);
        }
        return true;
    }
}
