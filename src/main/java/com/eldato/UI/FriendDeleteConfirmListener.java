package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Confirms deleting the friend selected on the photo screen.
 */
class FriendDeleteConfirmListener implements ActionCallback {
	final FlowerPhotoScreen owner;

	FriendDeleteConfirmListener(FlowerPhotoScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		owner.deleteSelectedFriend();
	}
}
