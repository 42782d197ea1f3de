/*
 * Click handler that closes the player-info and result panels and nulls every per-selection field
 * on the view: both match records, head images, guess list, partner roles, and the role and
 * partner images. The next selection therefore starts from nothing.
 */
package com.eldato.UI;

class ResetState
  implements ClickListener
{
  ResetState(CrossServerContestView paramCrossServerPvPOverlay) {
    this.screen = paramCrossServerPvPOverlay;
  }
  
  @Override
  public boolean onClick(Widget paramBaseItem) {
    this.screen.showPlayerInfo = false;
    this.screen.showResultInfo = false;
    this.screen.myRecord = null;
    this.screen.opponentRecord = null;
    this.screen.leftHeadImage = null;
    this.screen.rightHeadImage = null;
    this.screen.guessList = null;
    this.screen.partnerRoles = null;
    this.screen.roleInfoImage = null;
    this.screen.partnerImage1 = null;
    this.screen.partnerImage2 = null;
    this.screen.partnerImage3 = null;
    this.screen.partnerImage4 = null;
    return true;
  }
  
  final CrossServerContestView screen;
}
