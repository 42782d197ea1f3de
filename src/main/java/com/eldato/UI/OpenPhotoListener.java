/*
 * Click handler that opens RivalInfoPanel for the selected entry, using friendEntries' role in
 * mode 3 and playerEntries' player otherwise, stores it as photoPanel and sets the owner's flags
 * to mark it open.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.FriendManager;

class OpenPhotoListener implements ClickListener
{
	final ActivityPanel2 owner;

	OpenPhotoListener(ActivityPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget)
	{
		if (owner.mode == 3)
		{
			FriendManager player = FriendManager.findById(
					owner.friendEntries[owner.selectedIndex].role.id);
			owner.photoPanel = RivalInfoPanel.show(owner.getContext(),
					owner.friendEntries[owner.selectedIndex].role.id, player, 0, 0);
		}
		else
		{
			FriendManager player = FriendManager.findById(
					owner.playerEntries[owner.selectedIndex].player.id);
			owner.photoPanel = RivalInfoPanel.show(owner.getContext(),
					owner.playerEntries[owner.selectedIndex].player.id, player, 0, 0);
		}

		// The flags are set after the panel is shown; showingPhoto is static, so it is shared by
		// every ActivityPanel2.
		owner.busy = false;
		owner.photoOpen = true;
		ActivityPanel2.showingPhoto = false;
		owner.active = true;
		return true;
	}
}
