/*
 * Confirm callback for substitution plus inheritance: sets forgeType to 3 and inheritConfirmed to
 * true, then sends the stored material id (forgeLevel) with options and flag 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ForgeConfirmWithInheritance implements ActionCallback {
   final ForgeClickListener owner;
   final int forgeLevel;
   
   ForgeConfirmWithInheritance(ForgeClickListener owner, int forgeLevel) {
      this.owner = owner;
      this.forgeLevel = forgeLevel;
   }

   @Override
   public void onCallback(int id, String text) {
      this.owner.owner.forgeType = 3;
      this.owner.owner.inheritConfirmed = true;
      this.owner.owner.sendForgeRequest(this.forgeLevel, this.owner.owner.forgeType, this.owner.owner.options, 1);
   }
}
