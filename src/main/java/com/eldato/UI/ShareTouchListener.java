/*
 * On finger lift, passes help entry 15's title and text to the App's share call; every touch
 * action is consumed, down and move included.
 */
package com.eldato.UI;

import android.view.MotionEvent;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.GameData;

class ShareTouchListener implements TouchListener {
  @Override
  public boolean onTouch(Widget widget, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_UP) {
      String title = GameData.getInstance()
          .getHelpTitle(15);
      String content = GameData.getInstance()
          .getHelpText(15);
      App.getInstance().share(title, content);
      
    }

    return true;
  }

  final FlowerPhotoScreen owner;

  ShareTouchListener(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }
  
}
