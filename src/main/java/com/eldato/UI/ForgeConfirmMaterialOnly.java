/*
 * Confirm callback for material-only forging: sets forgeType to 0 and clears inheritConfirmed,
 * then sends the stored material id (forgeLevel) with options and flag 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ForgeConfirmMaterialOnly implements ActionCallback {
   final ForgeClickListener owner;
   final int forgeLevel;
   
   ForgeConfirmMaterialOnly(ForgeClickListener owner, int forgeLevel) {
      this.owner = owner;
      this.forgeLevel = forgeLevel;
   }

   @Override
   public void onCallback(int id, String text) {
      this.owner.owner.forgeType = 0;
      this.owner.owner.inheritConfirmed = false;
      this.owner.owner.sendForgeRequest(this.forgeLevel, this.owner.owner.forgeType, this.owner.owner.options, 0);
   }
}
