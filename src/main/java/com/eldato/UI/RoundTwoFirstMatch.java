/*
 * Click handler for match 0 of the current area's second knockout round. Entries 0 and 1 of round
 * 1 are the sides. It sets the guess context, then requests the battle result or prepares the
 * round 1 guess panel depending on top4Round1Time, and opens the result dialog.
 */
package com.eldato.UI;

class RoundTwoFirstMatch implements ClickListener {
    final CrossServerContestView screen;

    RoundTwoFirstMatch(CrossServerContestView screen) {
        this.screen = screen;
    }

    @Override
    public boolean onClick(Widget paramBaseItem) {
        // Checks null at each level but not lengths, so curArea must be in range and round 1 must
        // have at least one entry.
        if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1] != null) &&
                (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1][0] != null)) {
            this.screen.myRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1][0];
            // Turn 5, type 5 and index 0 stay on the view for the requests that follow.
            this.screen.guessTurn = 5;
            this.screen.matchType = 5;
            this.screen.matchIndex = 0;
            if (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1][1] != null) {
                this.screen.opponentRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1][1];
                // This round is gated by top4Round1Time rather than top8Round1Time. At or after
                // that time the result is requested; before it the guess panel is prepared.
                if (com.eldato.XianMo_OL.GameData.getServerTime() >= CrossServerContestView.top4Round1Time) {
                    this.screen.requestBattleResult(false);
                } else {
                    this.screen.prepareGuessPanel(1, false);
                }
            } else {
                // Without an opponent, neither request is made.
                this.screen.opponentRecord = null;
            }
            // Runs in both cases, so with no opponent the dialog shows a null second side.
            this.screen.showResultDialog(this.screen.myRecord, this.screen.opponentRecord);
            this.screen.showResultInfo = true;
        } else {
            MessageBox.showTip("提示", "无信息", null);
        }
        return true;
    }

}
