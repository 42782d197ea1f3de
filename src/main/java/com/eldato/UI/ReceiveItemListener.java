/*
 * Confirm callback for short bag space: it collects the slot's reward through the guild panel
 * anyway, with the same arguments RewardSlot.onClick uses.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;

class ReceiveItemListener implements ActionCallback {
	final RewardSlot slot;
	
	ReceiveItemListener(RewardSlot slot) {
		this.slot = slot;
	}

	@Override
	public void onCallback(int arg0, String arg1) {
		DebugLog.log(GuildPanel.TAG, "收获物品");
		this.slot.owner.receiveItem(this.slot.source, this.slot.self, this.slot.slotIndex);;
	}

}
