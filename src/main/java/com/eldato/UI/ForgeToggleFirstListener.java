/*
 * Copies the firstToggle checkbox state into the owner's inheritConfirmed on every click; the
 * forge submit and start listeners then read that field.
 */
package com.eldato.UI;

/** 继承觉醒选项开关点击监听 */
class ForgeToggleFirstListener implements ClickListener {
   final EquipmentListView owner;
   
   ForgeToggleFirstListener(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      if (this.owner.firstToggle.isChecked()) {
         this.owner.inheritConfirmed = true;
      } else {
         this.owner.inheritConfirmed = false;
      }

      return true;
   }
}
