/*
 * After confirmation, sends flowers to the viewed photo list's source player with the chosen
 * reward index plus one.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SendFlowerConfirmCallback implements ActionCallback {
  @Override
  public void onCallback(int action, String name) {
    owner.owner.sendFlower(owner.owner.otherPhotoList.sourceId, owner.owner.rewardItem.getIndex() + 1);
  }
  
  final SendFlowerTouchListener owner;

  SendFlowerConfirmCallback(SendFlowerTouchListener owner_) {
    super();
    owner = owner_;
  }
}
