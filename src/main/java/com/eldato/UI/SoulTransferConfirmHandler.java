/*
 * Confirm callback that rereads the panel's SoulPetIndex and SoulTargetIndex when invoked and
 * sends a soul transfer between those two pets' petOwnerIds.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SoulTransferConfirmHandler implements ActionCallback {
	final SoulTransferClickHandler parent;

	SoulTransferConfirmHandler(SoulTransferClickHandler parent) {
		this.parent = parent;
	}

	@Override
	public void onCallback(int action, String selection) {

		parent.owner.sendSoulPet(parent.owner.SoulPets[parent.owner.SoulPetIndex].petOwnerId, parent.owner.SoulTargets[parent.owner.SoulTargetIndex].petOwnerId);

	}
}
