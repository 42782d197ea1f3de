/*
 * Click handler for match 1 of the current area's second knockout round. Entries 2 and 3 of round
 * 1 are the sides. It sets the guess context, then requests the result or prepares the round 1
 * guess panel depending on top4Round1Time, and opens the result dialog.
 */
package com.eldato.UI;

class RoundTwoSecondMatch
  implements ClickListener
{
  RoundTwoSecondMatch(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    // Null is checked at each level, not lengths; entry 2 of round 1 must exist or a no-info tip
    // appears.
    if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1][2] != null)) {
      this.screen.myRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1][2];
      // Turn 5, type 5 and index 1 stay on the view for the requests that follow.
      this.screen.guessTurn = 5;
      this.screen.matchType = 5;
      this.screen.matchIndex = 1;
      if (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1][3] != null) {
        this.screen.opponentRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][1][3];
        // At or after top4Round1Time the battle result is requested; before that the round 1 guess
        // panel is prepared.
        if (com.eldato.XianMo_OL.GameData.getServerTime() >= CrossServerContestView.top4Round1Time) {
          this.screen.requestBattleResult(false);
        } else {
          this.screen.prepareGuessPanel(1, false);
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
