/*
 * A cancel click on the forge confirm dialog hides it by clearing confirmShown and drops the
 * inheritance choice by clearing inheritConfirmed.
 */
package com.eldato.UI;

/** 装备铸造确认对话框取消按钮点击监听 */
class ForgeDismissClickListener implements ClickListener {
   final EquipmentListView owner;
   
   ForgeDismissClickListener(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      this.owner.confirmShown = false;
      this.owner.inheritConfirmed = false;
      return true;
   }
}
