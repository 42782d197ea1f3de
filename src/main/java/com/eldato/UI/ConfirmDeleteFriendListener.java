/*
 * Confirmation callback that deletes the friend whose playerEntries entry is selected in
 * DeleteFriendListener's panel, reading selectedIndex when the dialog is answered and ignoring cmd
 * and result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ConfirmDeleteFriendListener implements ActionCallback
{
	final DeleteFriendListener owner;

	ConfirmDeleteFriendListener(DeleteFriendListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCallback(int cmd, String result)
	{
		owner.owner.deleteFriend(owner.owner.playerEntries[owner.owner.selectedIndex].player.id);
	}
}
