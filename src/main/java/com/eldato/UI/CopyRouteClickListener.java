/*
 * Handles a route button click: the owner unit's id builds a CopyMap, and when that dungeon is
 * open and no dungeon background is shown, the scene enters its map by map id and unit id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.CopyMap;

/** 寻路路由按钮点击监听：检查副本是否开启，开启则寻路前往，未开启弹提示。 */
class CopyRouteClickListener implements ClickListener {
   final EquipmentListView owner;
   
   CopyRouteClickListener(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      int unitId = this.owner.unit.getId();
      CopyMap copyMap = new CopyMap(unitId);
      if (copyMap.isOpen() && !CityScene.getInstance().bgShown) {
         if (copyMap != null) {
            CityScene.getInstance().enterDungeon(copyMap.getMapId(), unitId);
         }
      } else if (CityScene.getInstance().bgShown) {
         MessageBox.show("提示", "正在副本中，不能寻路", null);
      } else {
         MessageBox.show("提示", "获取" + this.owner.unit.getTitle() + "的副本尚未开启", null);
      }

      return true;
   }
}
