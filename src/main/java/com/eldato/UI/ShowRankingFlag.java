/*
 * Click handler that sets the view's showRewards flag to true and nothing else, consuming the
 * click.
 */
package com.eldato.UI;

class ShowRankingFlag
  implements ClickListener
{
  ShowRankingFlag(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    this.screen.showRewards = true;
    return true;
  }
  
  final CrossServerContestView screen;
}
