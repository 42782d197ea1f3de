package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/**
 * 背包解锁格子回调类
 * 处理解锁背包格子的确认对话框回调
 */
class BagUnlockCallback implements com.eldato.XianMo_OL.ActionCallback {
   final BagPageView owner;

   BagUnlockCallback(BagPageView bagPageView) {
      this.owner = bagPageView;
   }

   @Override
   public void onCallback(int dialogId, String param) {
      // The price (in gold, as the reply charges it) is checked before sending. selectedIndex + 1 is the slot
      // count the bag should reach.
      if (GameData.getInstance().getCoin() >= this.owner.owner.unlockCost) {
         this.owner.owner.sendUnlockGrid(0, this.owner.owner.selectedIndex + 1);
      } else {
         MessageBox.showAlert("提示", "金锭不足，无法开启格子！", null);
      }
   }
}
