/*
 * Copies the secondToggle checkbox into inheritConfirmed. Both toggles write the same field, so
 * whichever was clicked last decides.
 */
package com.eldato.UI;

/** 装备铸造选项开关点击监听 */
class ForgeToggleSecondListener implements ClickListener {
   final EquipmentListView owner;
   
   ForgeToggleSecondListener(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      if (this.owner.secondToggle.isChecked()) {
         this.owner.inheritConfirmed = true;
      } else {
         this.owner.inheritConfirmed = false;
      }

      return true;
   }
}
