/*
 * Touch handler that, on finger lift, rotates the screen's selected photo item by passing 1 to
 * rotate; every action is consumed.
 */
package com.eldato.UI;

import android.view.MotionEvent;

class ButtonOneTouchListener implements TouchListener {
  @Override
  public boolean onTouch(Widget widget, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      if (owner.selectedPhotoItem != null) {
        // Does nothing when no photo item is selected.
        owner.selectedPhotoItem.rotate(1);
      }
    }
    return true;
  }

  final FlowerPhotoScreen owner;
  
  ButtonOneTouchListener(FlowerPhotoScreen owner_) {
    owner = owner_;
  }
}
