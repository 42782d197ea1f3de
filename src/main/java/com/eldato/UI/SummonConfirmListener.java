/*
 * Confirm callback for summoning a helper: it refuses with a message when the player holds fewer
 * than 50 coins, otherwise it sets the panel's request type to 1 and sends it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;

class SummonConfirmListener implements ActionCallback {
	final SummonClickListener parent;
	SummonConfirmListener(SummonClickListener summonClickListener) {
		this.parent = summonClickListener;
	}
	@Override
	public void onCallback(int id, String action) {
		
		// Holding exactly 50 coins passes this check.
		if(GameData.getInstance().getCoin()<50){
			MessageBox.showMessage(this.parent.panel.guildInfo.name,
					"金锭不足，无法召唤！", null);
			return;
		}
		
		this.parent.panel.requestType = 1;
		this.parent.panel.sendRequest(parent.panel.requestType);
	}

}
