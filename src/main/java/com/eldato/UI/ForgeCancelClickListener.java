/*
 * A cancel click clears both inheritPending and inheritConfirmed on the owner, so later forge
 * requests go out with flag 0.
 */
package com.eldato.UI;

/** 继承觉醒确认对话框取消按钮点击监听 */
class ForgeCancelClickListener implements ClickListener {
   final EquipmentListView owner;
   
   ForgeCancelClickListener(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      this.owner.inheritPending = false;
      this.owner.inheritConfirmed = false;
      return true;
   }
}
