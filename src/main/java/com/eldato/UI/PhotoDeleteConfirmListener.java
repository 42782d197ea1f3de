package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Confirms deleting the photo shown in the player's own album.
 */
class PhotoDeleteConfirmListener implements ActionCallback {
	final FlowerPhotoScreen owner;

	PhotoDeleteConfirmListener(FlowerPhotoScreen owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		if (owner.myPhotoList != null) {
			owner.deletePhoto(owner.myPhotoList.pageIndex);
		}
	}
}
