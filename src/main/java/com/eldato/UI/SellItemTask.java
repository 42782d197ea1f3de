/*
 * Applies a completed sale on the GL thread. It credits price times count, removes the item from
 * both the owner's bag array and GameData's, redraws the bag and logs the free-slot count before
 * and after. The item is read through the owner's selectedIndex, so the selection must still point
 * at the sold item when this runs.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.GameItem;
import com.eldato.XianMo_OL.Item;

/**
 * 出售物品任务
 * 处理出售物品的异步任务，更新背包数据
 */
class SellItemTask implements Runnable {
   final BagResultListener owner;

   SellItemTask(BagResultListener bagResultListener) {
      this.owner = bagResultListener;
   }

   @Override
   public void run() {
      try {
         String bagLog = "背包剩余格子：" + GameData.getInstance().getFreeBagSlots();
         GameItem item = this.owner.owner.bagItems[this.owner.owner.selectedIndex];
         String msg = "卖出" + item.getName();
         if (item.getType() != 6 && ((Item)item).getBasePrice() > 1) {
            msg = msg + item.getCount() + "个";
         }

         int sellPrice = item.getPrice() * item.getCount();
         msg = msg + "，获得了" + sellPrice + "铜钱";
         this.owner.owner.flashTargetGold = 1;
         GameData.getInstance().addMoney(502, 1, sellPrice);
         this.owner.owner.bagItems = GameItem.removeItem(this.owner.owner.bagItems, item);
         GameData.getInstance().bagItems = GameItem.removeItem(GameData.getInstance().bagItems, item);
         bagLog = bagLog + "->" + GameData.getInstance().getFreeBagSlots();
         this.owner.owner.refreshBag();
         MessageBox.showToast("提示", msg, null, 12);
         com.eldato.XianMo_OL.ActionLogger.log(502, 1, msg + bagLog);
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         // Cleared in finally so the flag is reset even when the update throws.
         this.owner.owner.awaitingResponse = false;
      }

   }
}
