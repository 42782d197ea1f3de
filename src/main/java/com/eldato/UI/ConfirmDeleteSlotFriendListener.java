/*
 * Confirmation callback that deletes the friend whose friendEntries role is selected in
 * DeleteFriendListener's panel, reading selectedIndex when the dialog is answered and ignoring cmd
 * and result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ConfirmDeleteSlotFriendListener implements ActionCallback
{
	final DeleteFriendListener owner;

	ConfirmDeleteSlotFriendListener(DeleteFriendListener owner)
	{
		this.owner = owner;
	}

	@Override
	public void onCallback(int cmd, String result)
	{
		owner.owner.deleteFriend(owner.owner.friendEntries[owner.owner.selectedIndex].role.id);
	}
}
