/*
 * Confirm callback: sets the owner view's forgeType to 0 and inheritConfirmed to true, then sends
 * the material id it was built with (held in forgeLevel) with flag 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ForgeConfirmInheritOnly implements ActionCallback {
   final ForgeClickListener owner;
   final int forgeLevel;
   
   ForgeConfirmInheritOnly(ForgeClickListener owner, int forgeLevel) {
      this.owner = owner;
      this.forgeLevel = forgeLevel;
   }

   @Override
   public void onCallback(int id, String text) {
      this.owner.owner.forgeType = 0;
      this.owner.owner.inheritConfirmed = true;
      this.owner.owner.sendForgeRequest(this.forgeLevel, this.owner.owner.forgeType, this.owner.owner.options, 1);
   }
}
