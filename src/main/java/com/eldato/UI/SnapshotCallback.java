/*
 * After confirmation, shows the photo on the current page of the own-photo list when coin covers
 * showCost, and otherwise alerts that gold is short; a null list does nothing.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;
import com.eldato.XianMo_OL.GameData;

class SnapshotCallback implements ActionCallback {
  @Override
  public void onCallback(int action, String name) {
    if (GameData.getInstance().getCoin() >= FlowerPhotoScreen.showCost) {
      if (owner.myPhotoList != null) {
        int index = owner.myPhotoList.pageIndex;
        owner.showMyPhoto(index);
        DebugLog.print(FlowerPhotoScreen.TAG + "晒照片 已发送");
      }
    } else {
      MessageBox.showAlert("提示",
          "金锭不足，无法晒照片", null);
    }
  }

  final FlowerPhotoScreen owner;

  SnapshotCallback(FlowerPhotoScreen owner_) {
    super();
    owner = owner_;
  }
}
