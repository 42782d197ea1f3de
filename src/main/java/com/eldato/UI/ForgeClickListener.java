/*
 * Forge confirm click: resets forgeType and runs the same canForge check. It then picks a path
 * from inheritable, hasInheritance, hasFreeForge and substituteEnabled, and compares the player's
 * coin with yuanbaoCost and the unit cost. The result is a shortage message, a direct request, the
 * confirm dialog (confirmShown), or a MessageBox confirm whose callback sets forgeType and
 * inheritConfirmed and sends the request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

/** 铸造确认按钮点击监听（含金锭消耗确认流程）。 */
class ForgeClickListener implements ClickListener {
   final EquipmentListView owner;
   
   ForgeClickListener(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      this.owner.forgeType = 0;
      int materialId = this.owner.material.getId();
      if (!this.owner.canForge(this.owner.material, this.owner.selectedSlot, this.owner.options, this.owner.forgeType)) {
         MessageBox.show("提示", EquipmentListView.cannotForgeReason, null);
      } else if (this.owner.inheritable) {
         if (!this.owner.material.hasInheritance()) {
            // Inheritable but without inheritance: with no substitute, the request is sent at once
            // with type 0. With a substitute, coin must cover yuanbaoCost, and a zero cost skips
            // the check.
            if (!this.owner.substituteEnabled) {
               this.owner.forgeType = 0;
               this.owner.sendForgeRequest(materialId, this.owner.forgeType, this.owner.options, 0);
            } else if (this.owner.yuanbaoCost != 0 && GameData.getInstance().getCoin() < this.owner.yuanbaoCost) {
               MessageBox.show("提示", "金锭不足，无法铸造", null);
            } else {
               MessageBox.confirm("金锭铸造", "使用" + this.owner.yuanbaoCost + "<img>/ui/menu_icon_yb.png</>替代不足材料|是否铸造？", new ForgeConfirmOwnMaterial(this, materialId), null);
            }
         } else if (this.owner.hasFreeForge) {
            // A free forge still checks yuanbaoCost, then only raises confirmShown for the confirm
            // dialog.
            if (this.owner.yuanbaoCost != 0 && GameData.getInstance().getCoin() < this.owner.yuanbaoCost) {
               MessageBox.show("提示", "金锭不足，无法铸造", null);
            } else {
               this.owner.confirmShown = true;
               this.owner.pendingItem = null;
            }
         } else if (this.owner.substituteEnabled) {
            // The unit cost is added to yuanbaoCost here, e.g. yuanbaoCost 20 and cost 50 need at
            // least 70 coin. A zero yuanbaoCost skips this check.
            if (this.owner.yuanbaoCost != 0 && GameData.getInstance().getCoin() < this.owner.yuanbaoCost + this.owner.unit.getCost()) {
               MessageBox.show("提示", "金锭不足，无法铸造", null);
            } else {
               MessageBox.confirm("金锭铸造", "使用" + (this.owner.yuanbaoCost + this.owner.unit.getCost()) + "<img>/ui/menu_icon_yb.png</>替代不足材料|并继承觉醒,|是否铸造？", new ForgeConfirmWithInheritance(this, materialId), null);
            }
         } else if (GameData.getInstance().getCoin() < this.owner.unit.getCost()) {
            MessageBox.show("提示", "金锭不足，无法铸造", null);
         } else {
            MessageBox.confirm("金锭铸造", "使用" + this.owner.unit.getCost() + "<img>/ui/menu_icon_yb.png</>继承觉醒|是否铸造？", new ForgeConfirmInheritOnly(this, materialId), null);
         }
      } else if (this.owner.yuanbaoCost != 0 && GameData.getInstance().getCoin() < this.owner.yuanbaoCost) {
         MessageBox.show("提示", "金锭不足，无法铸造", null);
      } else if (this.owner.substituteEnabled) {
         MessageBox.confirm("金锭铸造", "使用" + this.owner.yuanbaoCost + "<img>/ui/menu_icon_yb.png</>替代不足材料|是否铸造？", new ForgeConfirmOwnMaterialAlt(this, materialId), null);
      } else {
         MessageBox.confirm("金锭铸造", "使用材料铸造|将不消耗金锭|是否铸造？", new ForgeConfirmMaterialOnly(this, materialId), null);
      }

      return true;
   }
}
