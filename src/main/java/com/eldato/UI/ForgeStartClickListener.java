/*
 * Start click: drops inheritPending, then sends a forge request with the current forgeType and
 * options. It uses flag 1 only when inheritConfirmed is set and coin covers the unit cost.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/** 继承觉醒/铸造开始按钮点击监听（含金锭检查和铸造请求）。 */
class ForgeStartClickListener implements ClickListener {
   final EquipmentListView owner;
   
   ForgeStartClickListener(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      if (this.owner.inheritPending) {
         this.owner.inheritPending = false;
      }

      int materialId = this.owner.material.getId();
      if (this.owner.inheritConfirmed) {
         if (GameData.getInstance().getCoin() >= this.owner.unit.getCost()) {
            this.owner.sendForgeRequest(materialId, this.owner.forgeType, this.owner.options, 1);
         } else {
            // Too little coin clears inheritConfirmed, so the next start click sends flag 0.
            this.owner.inheritConfirmed = false;
            MessageBox.show("", "无法铸造，金锭不足", null);
         }
      } else {
         this.owner.sendForgeRequest(materialId, this.owner.forgeType, this.owner.options, 0);
      }

      return true;
   }
}
