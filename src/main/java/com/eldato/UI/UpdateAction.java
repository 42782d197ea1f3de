package com.eldato.UI;

/**
 * The claim button (领取): claims the contest's reward, under tryClaimReward's checks.
 */
class UpdateAction
  implements ClickListener
{
  UpdateAction(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    this.screen.tryClaimReward();
    return true;
  }
  
  final CrossServerContestView screen;
}
