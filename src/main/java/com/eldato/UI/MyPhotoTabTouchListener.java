package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

class MyPhotoTabTouchListener implements TouchListener {
  @Override
  public boolean onTouch(Widget widget, MotionEvent event) {
    // A repeat tap on the active tab does nothing.
    if (owner.state == owner.stateMyPhoto || event.getAction() != MotionEvent.ACTION_UP)
      return true;

    owner.state = owner.stateMyPhoto;
    // Switching here always reopens on the first page.
    owner.pageIndex = 0;
    owner.currentMode = owner.modeMyPhoto;
    DebugLog.print(PhotoAlbumScreen.TAG + "state_part = STATE_MYPHOTO");
    return true;
  }


  final PhotoAlbumScreen owner;

  MyPhotoTabTouchListener(PhotoAlbumScreen owner_) {
    super();
    owner = owner_;
  }
  
}
