/*
 * Confirmation callback that deletes the photo on the current page of the screen's own photo list;
 * arguments are ignored.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ListRefreshCallback implements ActionCallback {
  @Override
  public void onCallback(int action, String name) {
    owner.deletePhoto(owner.myPhotoList.pageIndex);
  }

  final FlowerPhotoScreen owner;

  ListRefreshCallback(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }
}
