/*
 * On confirmation, sets the fight screen's state to 2 and starts a replay with the clicked row's
 * points, reaching both through the click listener's record view.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ReplayConfirmListener implements ActionCallback {
    final RecordWatchListener clickListener;

    ReplayConfirmListener(RecordWatchListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onCallback(int i, String s) {
        this.clickListener.recordView.fightUi.state = 2;
        FactionFightUI.startReplay(this.clickListener.recordView.fightUi, this.clickListener.recordView.points);
    }
}
