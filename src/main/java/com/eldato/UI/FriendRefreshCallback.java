/*
 * Confirmation callback that sends player action 2203 for the selected item's level, ignoring its
 * own arguments.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class FriendRefreshCallback implements ActionCallback {
  @Override
  public void onCallback(int action, String name) {
    owner.sendPlayerAction(owner.selectedItem.level, (short) 2203);
  }

  final FlowerPhotoScreen owner;

  FriendRefreshCallback(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }

}
