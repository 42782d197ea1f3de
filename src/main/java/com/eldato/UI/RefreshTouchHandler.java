/*
 * Touch handler for a TournamentPage's list button. It keeps the button's pressed look in step
 * with the touch and refreshes the page's invite list on release.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class RefreshTouchHandler
  implements TouchListener
{
  RefreshTouchHandler(TournamentPage paramFriendInvitePanel) {
    this.page = paramFriendInvitePanel;
  }
  
  @Override
  public boolean onTouch(Widget paramBaseItem, MotionEvent paramMotionEvent) {
    // Logs on every event type, including moves, and the method returns true for each event, so
    // all of them are consumed.
    com.eldato.XianMo_OL.DebugLog.print(com.eldato.UI.NpcTaskMenu.tag + "点击了刷新！");
    // Down and move keep the button pressed. Up refreshes the
    // list, then releases the button.
    if ((paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) || (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE))
      this.page.listButton.setPressed(true);
    else if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP) {
      this.page.inviteList.refresh();
      this.page.listButton.setPressed(false);
    }
    return true;
  }
  
  final TournamentPage page;
}
