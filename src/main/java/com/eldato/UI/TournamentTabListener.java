/*
 * Tab listener for the contest view that maps tab 0 to state 1 and tab 1 to state 2. Tab 2 goes to
 * state 4 when the current area has a champion. Otherwise it loads the final match, entries 0 and
 * 1 of round 2, into the view as the match handlers do, builds the compact versus list, and enters
 * state 3. Any other index changes nothing, and the listener still returns true.
 */
package com.eldato.UI;

class TournamentTabListener implements ItemSelectListener {
    final CrossServerContestView screen;

    TournamentTabListener(CrossServerContestView screen) {
        this.screen = screen;
    }

    @Override
    public boolean onItemSelected(CheckBoxWidget paramCheckBoxWidget, int paramInt) {
        if (paramInt == 0) {
            this.screen.state = 1;
        } else if (paramInt == 1) {
            this.screen.state = 2;
        } else if (paramInt == 2) {
            // The champion check comes first, so once a champion exists the final's data is not
            // loaded by this listener.
            if ((com.eldato.XianMo_OL.GameData.getInstance().champions != null) && (com.eldato.XianMo_OL.GameData.getInstance().champions[this.screen.curArea] != null)) {
                this.screen.state = 4;
            } else {
                // Null is checked at each level, not lengths, so round 2 must have at least one
                // entry.
                if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2][0] != null)) {
                    this.screen.myRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2][0];
                    // Turn 7, type 7 and index 0 stay on the view for the requests that follow.
                    this.screen.guessTurn = 7;
                    this.screen.matchType = 7;
                    this.screen.matchIndex = 0;
                    if (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2][1] != null) {
                        this.screen.opponentRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2][1];
                        // At or after finalRound1Time the result is requested, otherwise the round
                        // 2 guess panel is prepared. Both calls pass true, while the dialog-based
                        // handlers pass false.
                        if (com.eldato.XianMo_OL.GameData.getServerTime() >= CrossServerContestView.finalRound1Time) {
                            this.screen.requestBattleResult(true);
                        } else {
                            this.screen.prepareGuessPanel(2, true);
                        }
                    } else {
                        this.screen.opponentRecord = null;
                    }
                    // Built from the records just set, so opponentRecord may be null here when the
                    // final has only one side.
                    CrossServerContestView.callCreateCompactVersusList(this.screen, this.screen.myRecord, this.screen.opponentRecord);
                } else {
                    // With no final data, both records are cleared so that state 3 does not show a
                    // match from an earlier selection.
                    this.screen.myRecord = null;
                    this.screen.opponentRecord = null;
                }
                // Head images are cleared on every entry to state 3, with or without data.
                this.screen.leftHeadImage = null;
                this.screen.rightHeadImage = null;
                this.screen.state = 3;
            }
        }

        return true;
    }
}
