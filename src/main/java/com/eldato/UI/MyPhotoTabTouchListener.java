/*
 * On finger lift while another tab shows, switches the screen to the my-photo tab, returns its
 * photo list to page 0 if present and resets normal list mode; all events are consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.DebugLog;

class MyPhotoTabTouchListener implements TouchListener {
  @Override
  public boolean onTouch(Widget widget, MotionEvent event) {
    if (owner.statePart == owner.STATE_MYPHOTO || event.getAction() != MotionEvent.ACTION_UP)
      return true;

    owner.statePart = owner.STATE_MYPHOTO;
    if (owner.myPhotoList != null) owner.myPhotoList.setPage(0);
    owner.listMode = owner.MODE_NORMAL;
    DebugLog.print(FlowerPhotoScreen.TAG + "state_part = STATE_MYPHOTO");
    return true;
  }


  final FlowerPhotoScreen owner;

  MyPhotoTabTouchListener(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }
  
}
