package com.eldato.UI;

/**
 * Closes the guess, ranking, report and reward dialogs and drops the loaded report.
 */
class ClearSelection
  implements ClickListener
{
  ClearSelection(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    this.screen.showMyGuesses = false;
    this.screen.showRankingDialog = false;
    this.screen.showBattleReport = false;
    this.screen.showRewardDialog = false;
    this.screen.battleReport = null;
    return true;
  }
  
  final CrossServerContestView screen;
}
