package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ImpeachConfirmListener implements ActionCallback{
	
	final ImpeachClickListener parent;
	
	ImpeachConfirmListener(ImpeachClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onCallback(int result, String userInput) {
		// Runs for any result; it only reloads the member list.
		parent.row.owner.refreshMembers();
	}
	
}
