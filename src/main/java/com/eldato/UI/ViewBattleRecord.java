/*
 * Click handler for the battle-record panel. It requires that the role joined, that the current
 * area has bracket data, and that the clock is past top8Round1Time. A tip explains whichever check
 * failed.
 */
package com.eldato.UI;

class ViewBattleRecord implements ClickListener {
    final CrossServerContestView screen;

    ViewBattleRecord(CrossServerContestView screen) {
        this.screen = screen;
    }

    @Override
    public boolean onClick(Widget paramBaseItem) {
        // Not joining is checked first, so its tip wins over the top-eight tip.
        if (this.screen.role.joined) {
            if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) &&
                    (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) &&
                    (com.eldato.XianMo_OL.GameData.getServerTime() > CrossServerContestView.top8Round1Time)) {
                // Viewing another area sends a guess-list request for the role's own area with
                // argument 2; in the role's own area the report is built at once from its id.
                if (this.screen.curArea != this.screen.role.joinedArea) {
                    this.screen.requestGuessList(this.screen.role.joinedArea, 2);
                } else {
                    CrossServerContestView.callBuildBattleReport(this.screen, this.screen.role.getId(), this.screen.curArea);
                }
                // The flag is set in both paths, before any requested data arrives.
                this.screen.showRecord = true;
            } else {
                MessageBox.showTip("提示", "八强赛才可以查看战绩", null);
            }
        } else {
            MessageBox.showTip("提示", "你没有报名本次跨服战", null);
        }
        return true;
    }
}
