/*
 * On finger lift while another tab shows, switches the screen to the flower tab in normal list
 * mode, requesting the flower ranking only on the first switch; every event is consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

class FlowerTabTouchListener implements TouchListener {
  @Override
  public boolean onTouch(Widget widget, MotionEvent event) {
    if ((owner.statePart != owner.STATE_FLOWER) && event.getAction() == MotionEvent.ACTION_UP) {
      if (owner.flowerLoaded == false) {
        owner.requestFlowerRank();
        owner.flowerLoaded = true;
      }
      owner.statePart = owner.STATE_FLOWER;
      owner.listMode = owner.MODE_NORMAL;
      DebugLog.print(FlowerPhotoScreen.TAG + "state_part = STATE_FLOWER");
    }
    return true;
  }

  final FlowerPhotoScreen owner;

FlowerTabTouchListener(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }
}
