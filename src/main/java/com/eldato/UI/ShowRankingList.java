/*
 * Click handler for the ranking panel. When the current area has a first knockout entry, it sorts
 * rankRows by score and shows the ranking. Otherwise it shows a tip chosen by the clock.
 */
package com.eldato.UI;

class ShowRankingList implements ClickListener {
    final CrossServerContestView screen;

    ShowRankingList(CrossServerContestView screen) {
        this.screen = screen;
    }

    @Override
    public boolean onClick(Widget paramBaseItem) {
        // Array lengths are checked here as well as nulls, so an empty area or an empty round 0
        // counts as no data.
        if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea].length > 0) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0] != null) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0].length > 0) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][0] != null)) {
            // rankRows is replaced by the array that sortByScore returns, and this sort runs on
            // each click.
            this.screen.rankRows = CrossServerContestView.sortByScore(this.screen.rankRows);
            this.screen.showRanking = true;
        } else if (com.eldato.XianMo_OL.GameData.getServerTime() > CrossServerContestView.top8Round1Time) {
            MessageBox.showTip("提示", "没有身价排行！", null);
        } else {
            MessageBox.showTip("提示", "八强赛才能查看身价排行！", null);
        }
        return true;
    }

}
