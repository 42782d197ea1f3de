package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

/**
 * Switches the photo album screen to the friend tab when the touch is released.
 */
class FriendTabTouchListener implements TouchListener {
  @Override
  public boolean onTouch(Widget widget, MotionEvent event) {

    // Ignored unless this is ACTION_UP. Also ignored when the friend list is already showing or
    // the info panel still waits for its reply. The event is consumed either way.
    if ((owner.statePart == owner.STATE_FRIEND && !owner.otherPhotoShown)
        || event.getAction() != MotionEvent.ACTION_UP
        || (owner.photoPanel != null && owner.photoPanel.busy))
      return true;
    owner.photoPanel = null;

    // If the list is non-empty, the first friend is selected and its info requested. An empty list
    // keeps the previous selection.
    if (owner.friendList != null && owner.friendList.getCount() > 0) {
      owner.selectedItem = (FriendItemView) owner.friendList.getItem(0);
      owner.friendList.select(0);
      owner.showPlayerInfo(owner.selectedItem.level);
    }
      
    owner.otherPhotoShown = false;
    owner.statePart = owner.STATE_FRIEND;
    owner.listMode = owner.MODE_NORMAL;
    
    DebugLog.print(FlowerPhotoScreen.TAG + "glimageview_friend.setOnTouchListener state_part = STATE_FRIEND");
    return true;
  }

  final FlowerPhotoScreen owner;

  FriendTabTouchListener(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }

}
