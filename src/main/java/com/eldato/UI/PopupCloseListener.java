/*
 * Callback that ignores its arguments and hides the NPC task popup of the owning InventoryScreen
 * through NpcTaskMenu.setPopupVisible.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class PopupCloseListener implements ActionCallback {
	final InventoryScreen owner;

	PopupCloseListener(final InventoryScreen owner) {
		this.owner = owner;
	}
	
	@Override
	public void onCallback(int actionId, String actionName) {
		NpcTaskMenu.setPopupVisible(owner.npcMenu, false);
	}
}
