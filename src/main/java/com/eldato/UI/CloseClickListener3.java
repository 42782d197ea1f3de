package com.eldato.UI;

/** 关闭按钮点击监听 */
class CloseClickListener3 implements ClickListener {
   final CopyRoutePanel owner;
   
   CloseClickListener3(CopyRoutePanel owner) {
      this.owner = owner;
   }

   @Override
   public boolean onClick(Widget widget) {
      // Delegates to the panel's close and always reports the click as handled.
      this.owner.close();
      return true;
   }
}
