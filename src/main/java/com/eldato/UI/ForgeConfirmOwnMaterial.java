/*
 * Confirm callback for substituted materials: sets forgeType to 3 and clears inheritConfirmed,
 * then sends the stored material id (forgeLevel) with the owner's options and flag 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ForgeConfirmOwnMaterial implements ActionCallback {
   final ForgeClickListener owner;
   final int forgeLevel;
   
   ForgeConfirmOwnMaterial(ForgeClickListener owner, int forgeLevel) {
      this.owner = owner;
      this.forgeLevel = forgeLevel;
   }

   @Override
   public void onCallback(int id, String text) {
      this.owner.owner.forgeType = 3;
      this.owner.owner.inheritConfirmed = false;
      this.owner.owner.sendForgeRequest(this.forgeLevel, this.owner.owner.forgeType, this.owner.owner.options, 0);
   }
}
