/*
 * Confirm callback for the occupy dialog. It reads slot index from the owner's selected area at
 * confirm time, stores that mine's id as selectedMineId, logs it and passes it to sendAbandonMine.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class MineOccupyConfirmListener implements ActionCallback {
	final MineAreaView view;
	final int index;

	MineOccupyConfirmListener(final MineAreaView view, final int index) {
		this.view = view;
		this.index = index;
	}
	
	@Override
	public void onCallback(int actionId,
			String actionName) {
		this.view.owner.selectedMineId = this.view.owner.selectedArea.mines[this.index].id;
		this.view.owner.logDebug("洞天福地", "无主矿  id = " + this.view.owner.selectedMineId);
		this.view.owner.sendAbandonMine(this.view.owner.selectedMineId);
	}
}
