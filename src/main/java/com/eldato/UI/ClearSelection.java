/*
 * Click handler that closes the contest view's guess, ranking, record and rewards panels by
 * clearing their flags, and drops the cached battle report.
 */
package com.eldato.UI;

class ClearSelection
  implements ClickListener
{
  ClearSelection(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    this.screen.showMyGuess = false;
    this.screen.showRanking = false;
    this.screen.showRecord = false;
    this.screen.showRewards = false;
    this.screen.battleReport = null;
    return true;
  }
  
  final CrossServerContestView screen;
}
