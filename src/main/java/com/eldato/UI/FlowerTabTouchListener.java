package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

class FlowerTabTouchListener implements TouchListener {
  @Override
  public boolean onTouch(Widget widget, MotionEvent event) {
    if ((owner.state != owner.stateFlower) && event.getAction() == MotionEvent.ACTION_UP) {
      // The rank request goes out only on the first visit. flowerLoaded stays true, so later
      // visits send nothing.
      if (owner.flowerLoaded == false) {
        owner.requestFlowerRank();
        owner.flowerLoaded = true;
      }
      owner.state = owner.stateFlower;
      owner.currentMode = owner.modeFlower;
      DebugLog.print(PhotoAlbumScreen.TAG + "state_part = STATE_FLOWER");
    }
    return true;
  }

  final PhotoAlbumScreen owner;

FlowerTabTouchListener(PhotoAlbumScreen owner_) {
    super();
    owner = owner_;
  }
}
