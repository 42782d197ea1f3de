/*
 * Click handler for match 0 of the current area's first knockout round. It takes entries 0 and 1
 * of round 0 as the two sides, sets the guess context, and opens the result dialog. Depending on
 * the clock, it either requests the battle result or prepares the round 0 guess panel.
 */
package com.eldato.UI;

class RoundOneFirstMatch
  implements ClickListener
{
  RoundOneFirstMatch(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    // Only null is checked at each level, not lengths; the first side must exist or a no-info tip
    // appears.
    if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][0] != null)) {
      this.screen.myRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][0];
      // Turn 3, type 3 and index 0 stay on the view for the requests that follow.
      this.screen.guessTurn = 3;
      this.screen.matchType = 3;
      this.screen.matchIndex = 0;
      if (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][1] != null) {
        this.screen.opponentRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][1];
        // The result is requested only when the clock is strictly after top8Round1Time; at or
        // before that time the guess panel is prepared.
        if (com.eldato.XianMo_OL.GameData.getServerTime() > CrossServerContestView.top8Round1Time) {
          this.screen.requestBattleResult(false);
        } else {
          this.screen.prepareGuessPanel(0, false);
        }
      } else
        this.screen.opponentRecord = null;
      // Also runs with no opponent, in which case the dialog gets a null second side and neither
      // request is made.
      this.screen.showResultDialog(this.screen.myRecord, this.screen.opponentRecord);
      this.screen.showResultInfo = true;
    } else
      MessageBox.showTip("提示", "无信息", null);
    return true;
  }
  
  final CrossServerContestView screen;
}
