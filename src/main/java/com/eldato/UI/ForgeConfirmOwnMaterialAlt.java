/*
 * Does the same as ForgeConfirmOwnMaterial: sets forgeType to 3 and inheritConfirmed to false,
 * then sends the material id held in forgeLevel with flag 0.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ForgeConfirmOwnMaterialAlt implements ActionCallback {
   final ForgeClickListener owner;
   final int forgeLevel;
   
   ForgeConfirmOwnMaterialAlt(ForgeClickListener owner, int forgeLevel) {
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
