package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

class NearbyTabTouchListener implements TouchListener {
  @Override
  public boolean onTouch(Widget widget, MotionEvent event) {

    // Ignored unless this is ACTION_UP. Also ignored when the nearby list is already showing or
    // the info panel still waits for its reply. The event is consumed either way.
    if ((owner.statePart == owner.STATE_NEARBY && !owner.otherPhotoShown)
        || event.getAction() != MotionEvent.ACTION_UP
        || (owner.photoPanel != null && owner.photoPanel.busy))
      return true;
    owner.photoPanel = null;

    // If the list is non-empty, the first entry is selected and its info requested. An empty list
    // keeps the previous selection.
    if (owner.nearbyList != null && owner.nearbyList.getCount() > 0) {
      owner.selectedItem = (FriendItemView) owner.nearbyList.getItem(0);
      owner.nearbyList.select(0);
      owner.showPlayerInfo(owner.selectedItem.level);
    }

    owner.otherPhotoShown = false;
    owner.statePart = owner.STATE_NEARBY;
    owner.listMode = owner.MODE_NORMAL;
    DebugLog.print(FlowerPhotoScreen.TAG + "glimageview_nearby.setOnTouchListener state_part = STATE_NEARBY");
    return true;
  }

  final FlowerPhotoScreen owner;

 NearbyTabTouchListener(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }
 
}
