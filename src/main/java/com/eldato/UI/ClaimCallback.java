/*
 * Action callback that sets the NPC task menu's request state to 1 and refreshes its task list
 * with true.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ClaimCallback implements ActionCallback {
	
	final NpcTaskMenu menu;

	ClaimCallback(NpcTaskMenu npctaskmenu) {
		super();
		menu = npctaskmenu;
	}

	@Override
	public void onCallback(int i, String s) {
		menu.requestState = 1;
		menu.refreshTaskList(true);
	}
}
