/*
 * Closes the owning equipment list view on click and reports the click as handled.
 */
package com.eldato.UI;

/** 关闭按钮点击监听 */
class CloseClickListener3 implements ClickListener {
   final EquipmentListView owner;
   
   CloseClickListener3(EquipmentListView owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      this.owner.close();
      return true;
   }
}
