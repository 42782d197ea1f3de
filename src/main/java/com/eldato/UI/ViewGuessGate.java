/*
 * Click handler that opens the my-guess panel by setting showMyGuess, but only after
 * top8Round1Time. Before that it shows a tip that guesses can be viewed from the top-eight stage.
 */
package com.eldato.UI;

class ViewGuessGate
  implements ClickListener
{
  ViewGuessGate(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    // The panel opens only when the clock is strictly past top8Round1Time; at exactly that time
    // the tip is still shown.
    if ((com.eldato.XianMo_OL.GameData.getInstance().knockoutData != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea].length > 0) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0] != null) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0].length > 0) && (com.eldato.XianMo_OL.GameData.getInstance().knockoutData[this.screen.curArea][0][0] != null) && (com.eldato.XianMo_OL.GameData.getServerTime() > CrossServerContestView.top8Round1Time))
      this.screen.showMyGuess = true;
    else if (com.eldato.XianMo_OL.GameData.getServerTime() > CrossServerContestView.top8Round1Time)
      this.screen.showMyGuess = true;
    else
      MessageBox.showTip("提示", "八强赛才可以查看竞猜", null);
    return true;
  }
  
  final CrossServerContestView screen;
}
