/*
 * Click handler that opens the current area's final match once a champion exists for it. It loads
 * entries 0 and 1 of round 2 with turn 7, type 7 and match 0, then requests the result or prepares
 * the round 2 guess panel depending on finalRound1Time, and opens the result dialog.
 */
package com.eldato.UI;

class ViewChampionMatch
  implements ClickListener
{
  ViewChampionMatch(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    // With no champion the tip says the champion is not decided, even when final entries exist.
    if ((com.eldato.XianMo_OL.GameData.getInstance().champions != null) && (com.eldato.XianMo_OL.GameData.getInstance().champions[this.screen.curArea] != null)) {
      // Null is checked per level, not lengths; a champion without a first final entry gives the
      // no-result tip.
      if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2][0] != null)) {
        this.screen.myRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2][0];
        this.screen.guessTurn = 7;
        this.screen.matchType = 7;
        this.screen.matchIndex = 0;
        if (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2][1] != null) {
          this.screen.opponentRecord = com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][2][1];
          // At or after finalRound1Time the result is requested with false; before that the round
          // 2 guess panel is prepared.
          if (com.eldato.XianMo_OL.GameData.getServerTime() >= CrossServerContestView.finalRound1Time) {
            this.screen.requestBattleResult(false);
          } else {
            this.screen.prepareGuessPanel(2, false);
          }
        } else
          this.screen.opponentRecord = null;
        // Also runs with no opponent, giving the dialog a null second side with no request sent.
        this.screen.showResultDialog(this.screen.myRecord, this.screen.opponentRecord);
        this.screen.showResultInfo = true;
      } else
        MessageBox.showTip("提示", "无战斗结果", null);
    } else
      MessageBox.showTip("提示", "冠军未产生", null);
    return true;
  }
  
  final CrossServerContestView screen;
}
