package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Confirms deleting the friend selected on the photo screen: the server is told (request 2203)
 * and the friend leaves the lists at once.
 */
class FriendDeleteConfirmListener implements ActionCallback {
	final FlowerPhotoScreen owner;

	FriendDeleteConfirmListener(FlowerPhotoScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		if (owner.selectedItem != null) {
			owner.sendPlayerAction(owner.selectedItem.playerId, (short) 2203);
			owner.deleteSelectedFriend();
		}
	}
}
