/*
 * Forge click: resets forgeType to 0, then runs three checks in order: canForge, the copy
 * requirement message, then inheritance. The first failing check shows its message. An inheritable
 * material that has inheritance only sets inheritPending and clears pendingItem, without sending
 * anything. Every other passing case sends a forge request with flag 0.
 */
package com.eldato.UI;

/** 铸造按钮点击监听（检查材料与前置条件后发起铸造）。 */
class ForgeCheckClickListener implements ClickListener {
   final EquipmentListView owner;
   
   ForgeCheckClickListener(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      this.owner.forgeType = 0;
      int materialId = this.owner.material.getId();
      if (!this.owner.canForge(this.owner.material, this.owner.selectedSlot, this.owner.options, this.owner.forgeType)) {
         MessageBox.show("提示", EquipmentListView.cannotForgeReason, null);
      } else if (this.owner.getCopyRequirementMessage(this.owner.copyMaps, this.owner.selectedSlot) != null) {
         MessageBox.show("提示", this.owner.getCopyRequirementMessage(this.owner.copyMaps, this.owner.selectedSlot), null);
      } else if (this.owner.inheritable) {
         if (this.owner.material.hasInheritance()) {
            this.owner.inheritPending = true;
            this.owner.pendingItem = null;
         } else {
            this.owner.sendForgeRequest(materialId, this.owner.forgeType, this.owner.options, 0);
         }
      } else {
         this.owner.sendForgeRequest(materialId, this.owner.forgeType, this.owner.options, 0);
      }

      return true;
   }
}
