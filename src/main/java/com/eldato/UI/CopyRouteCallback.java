package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;

/** 路由确认回调：检查副本开启状态，开启则寻路前往。 */
class CopyRouteCallback implements ActionCallback {
   final EquipmentListView owner;
   final CopyMap copyItem;
   /**
    * Index into owner.copyMaps of the unit whose title appears in the messages.
    */
   final int slotIndex;
   
   CopyRouteCallback(EquipmentListView owner, CopyMap copyItem, int slotIndex) {
      this.owner = owner;
      this.copyItem = copyItem;
      this.slotIndex = slotIndex;
   }

   @Override
   public void onCallback(int id, String text) {
      // A closed dungeon is reported before bgShown is checked. copyRequested is set before the
      // copy is asked for (802), the page and the bag it came from closed; its reply starts the battle.
      if (this.copyItem.isOpen() && !CityScene.getInstance().bgShown) {
         this.owner.copyRequested = true;
         this.owner.close();
         BagUI.getInstance().close();
         CityScene.getInstance().sendGoCopyMap(this.owner.copyMaps[this.slotIndex]);
      } else if (!this.copyItem.isOpen()) {
         MessageBox.show("提示", "获取" + this.owner.copyMaps[this.slotIndex].getTitle() + "的<0xffff0000>" + this.copyItem.getName() + "</>副本未开启", null);
      } else if (CityScene.getInstance().bgShown) {
         MessageBox.show("提示", "正在副本中，不能寻路", null);
      }

   }
}
