/*
 * Click handler for match 2 of the current area's first knockout round. Entries 4 and 5 of round 0
 * are the sides, following the rule that entries 2k and 2k+1 form match k. It sets the guess
 * context, then requests the result or prepares the guess panel, and opens the result dialog.
 */
package com.eldato.UI;

class RoundOneThirdMatch
  implements ClickListener
{
  RoundOneThirdMatch(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    // Only null is checked at each level, not lengths; entry 4 must exist or a no-info tip is
    // shown.
    if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][4] != null)) {
      this.screen.myRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][4];
      // Turn 3, type 3 and index 2 stay on the view for the requests that follow.
      this.screen.guessTurn = 3;
      this.screen.matchType = 3;
      this.screen.matchIndex = 2;
      if (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][5] != null) {
        this.screen.opponentRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][5];
        // At or after top8Round1Time the battle result is requested; before that the round 0 guess
        // panel is prepared.
        if (com.eldato.XianMo_OL.GameData.getServerTime() >= CrossServerContestView.top8Round1Time) {
          this.screen.requestBattleResult(false);
        } else {
          this.screen.prepareGuessPanel(0, false);
        }
      } else
        this.screen.opponentRecord = null;
      // Also runs with no opponent, giving the dialog a null second side with no request sent.
      this.screen.showResultDialog(this.screen.myRecord, this.screen.opponentRecord);
      this.screen.showResultInfo = true;
    } else
      MessageBox.showTip("提示", "无信息", null);
    return true;
  }
  
  final CrossServerContestView screen;
}
