/*
 * Click handler that asks the player to confirm a guess on the second fighter of the selected
 * match, showing the copper-coin reward that getRoundScore gives for the role's level.
 */
package com.eldato.UI;

class ConfirmSecondChallenge
  implements ClickListener
{
  ConfirmSecondChallenge(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    // No dialog opens when there is no opponent; element 1 of opponentRecord is the text shown as
    // the player.
    if (this.screen.opponentRecord != null) {
      MessageBox.showConfirm("提示", "您将竞猜玩家" + this.screen.opponentRecord[1] + "，竞猜成功即能获得" + this.screen.getRoundScore(this.screen.role.getLevel()) + "铜钱奖励，是否确认竞猜?", new SecondChallengeConfirmCallback(this), null);
    }
    return true;
  }
  
  final CrossServerContestView screen;
}
