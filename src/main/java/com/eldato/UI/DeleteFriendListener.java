/*
 * Click handler that asks for confirmation before deleting the selected friend; mode 3 names the
 * entry from friendEntries and answers with ConfirmDeleteSlotFriendListener, while any other mode
 * uses playerEntries and ConfirmDeleteFriendListener, and cancelling does nothing.
 */
package com.eldato.UI;

class DeleteFriendListener implements ClickListener
{
	final ActivityPanel2 owner;

	DeleteFriendListener(ActivityPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget)
	{
		if (owner.mode == 3)
		{
			MessageBox.showConfirm("删除好友",
					"删除好友“" + owner.friendEntries[owner.selectedIndex].role.name + "”|是否确定？",
					new ConfirmDeleteSlotFriendListener(this), null);
		}
		else
		{
			MessageBox.showConfirm("删除好友",
					"删除好友“" + owner.playerEntries[owner.selectedIndex].player.name + "”|是否确定？",
					new ConfirmDeleteFriendListener(this), null);
		}
		return true;
	}
}
