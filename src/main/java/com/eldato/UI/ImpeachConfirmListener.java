package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ImpeachConfirmListener implements ActionCallback{
	
	final ImpeachClickListener parent;
	
	ImpeachConfirmListener(ImpeachClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onCallback(int result, String userInput) {
		// Reloads the member list and asks the server to impeach the leader (1928).
		parent.row.owner.refreshMembers();
		parent.row.owner.impeachLeader();
	}
	
}
