/*
 * Submit click on the forge confirm dialog: hides the dialog and sets forgeType to 0 when
 * yuanbaoCost is 0, or to 3 otherwise. It then checks coin and sends with flag 1 when
 * inheritConfirmed is set, or flag 0 when it is not.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/** 装备铸造确认对话框提交按钮点击监听（含金锭检查和铸造请求）。 */
class ForgeSubmitClickListener implements ClickListener {
   final EquipmentListView owner;
   
   ForgeSubmitClickListener(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      this.owner.confirmShown = false;
      int materialId = this.owner.material.getId();
      if (this.owner.yuanbaoCost == 0) {
         this.owner.forgeType = 0;
      } else {
         this.owner.forgeType = 3;
      }

      if (this.owner.inheritConfirmed) {
         // The unit cost is added only for materials with inheritance, e.g. yuanbaoCost 30 and
         // cost 100 need 130 coin, while without inheritance 30 is enough.
         int inheritCost = 0;
         if (this.owner.material.hasInheritance()) {
            inheritCost = this.owner.unit.getCost();
         }

         if (GameData.getInstance().getCoin() < inheritCost + this.owner.yuanbaoCost) {
            MessageBox.show("", "金锭不足，无法铸造", null);
            // Both shortage branches clear inheritConfirmed, so a retry starts without
            // inheritance.
            this.owner.inheritConfirmed = false;
         } else {
            this.owner.sendForgeRequest(materialId, this.owner.forgeType, this.owner.options, 1);
         }
      } else if (GameData.getInstance().getCoin() < this.owner.yuanbaoCost) {
         MessageBox.show("", "金锭不足，无法铸造", null);
         this.owner.inheritConfirmed = false;
      } else {
         this.owner.sendForgeRequest(materialId, this.owner.forgeType, this.owner.options, 0);
      }

      return true;
   }
}
