/*
 * Click handler that asks the player to confirm a guess on the first fighter of the selected
 * match, showing the copper-coin reward that getRoundScore gives for the role's level.
 */
package com.eldato.UI;

class ConfirmFirstChallenge
  implements ClickListener
{
  ConfirmFirstChallenge(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    // No dialog opens when no match is selected; element 1 of myRecord is the text shown as the
    // player.
    if (this.screen.myRecord != null) {
      MessageBox.showConfirm("提示", "您将竞猜玩家" + this.screen.myRecord[1] + "，竞猜成功即能获得" + this.screen.getRoundScore(this.screen.role.getLevel()) + "铜钱奖励，是否确认竞猜?", new FirstChallengeConfirmCallback(this), null);
    }
    return true;
  }
  
  final CrossServerContestView screen;
}
