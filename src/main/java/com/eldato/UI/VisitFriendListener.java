/*
 * Click handler that visits the selected entry's player, using friendEntries' role id in mode 3
 * and playerEntries' player id in any other mode.
 */
package com.eldato.UI;

class VisitFriendListener implements ClickListener
{
	final ActivityPanel2 owner;

	VisitFriendListener(ActivityPanel2 owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onClick(Widget widget)
	{
		if (owner.mode == 3)
		{
			owner.visitPlayer(owner.friendEntries[owner.selectedIndex].role.id);
		}
		else
		{
			owner.visitPlayer(owner.playerEntries[owner.selectedIndex].player.id);
		}
		return true;
	}
}
