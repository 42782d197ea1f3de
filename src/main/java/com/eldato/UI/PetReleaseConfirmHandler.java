/*
 * Confirm callback for pet release that ignores its action and selection arguments and sends a
 * release request for the pet at the panel's CurrentPet index.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;

class PetReleaseConfirmHandler implements ActionCallback {
	final PetReleaseHandler parent;

	PetReleaseConfirmHandler(PetReleaseHandler parent) {
		this.parent = parent;
	}

	@Override
	public void onCallback(int action, String selection) {
		parent.owner.sendReleasePet(GameData.getInstance().pets[parent.owner.CurrentPet].petOwnerId);
	}
}
