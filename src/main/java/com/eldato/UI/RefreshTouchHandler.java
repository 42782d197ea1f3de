package com.eldato.UI;

import android.view.MotionEvent;

/**
 * Refresh button handler: press feedback while touched, list refresh on release.
 */
class RefreshTouchHandler
  implements TouchListener
{
  RefreshTouchHandler(TournamentPage paramFriendInvitePanel) {
    this.page = paramFriendInvitePanel;
  }
  
  @Override
  public boolean onTouch(Widget paramBaseItem, MotionEvent paramMotionEvent) {
    com.eldato.XianMo_OL.DebugLog.print(com.eldato.UI.NpcTaskMenu.tag + "点击了刷新！");
    // Action 0 is down and 2 is move, which keep the button pressed. Action 1 (up) refreshes the
    // list, then releases the button.
    if ((paramMotionEvent.getAction() == 0) || (paramMotionEvent.getAction() == 2))
      this.page.listButton.setPressed(true);
    else if (paramMotionEvent.getAction() == 1) {
      this.page.inviteList.refresh();
      this.page.listButton.setPressed(false);
    }
    return true;
  }
  
  final TournamentPage page;
}
