/*
 * Runs once a kick is confirmed. It stores the row's index and the member's id on the owning
 * panel, then asks the panel to remove that member.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class KickConfirmListener implements ActionCallback{
	
	final KickMemberClickListener parent;
	
	KickConfirmListener(KickMemberClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onCallback(int result, String userInput) {
		parent.row.owner.selectedIndex = parent.index;
		parent.row.owner.selectedPlayerId = parent.member.playerId;
		parent.row.owner.removeMember(parent.member.playerId);
	}
	
}
