/*
 * Confirm callback that sends a close-box request with the panel's openSource, slotIndex, box id
 * and copyNumber. panel.boxItem must be set before this callback runs.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class TreasureRefreshListener implements ActionCallback {
	final TreasureBoxView panel;
	TreasureRefreshListener(TreasureBoxView panel){
		this.panel=panel;
	}
	@Override
	public void onCallback(int actionId, String actionData) {
		
		panel.sendCloseBox(panel.openSource, panel.slotIndex, panel.boxItem.getId(), panel.copyNumber);	
	}

}
