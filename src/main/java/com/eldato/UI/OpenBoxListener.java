/*
 * Confirm callback for a full bag: it asks the guild panel to open the slot's treasure box anyway,
 * with the same arguments RewardSlot.onClick uses, whatever the callback id.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.DebugLog;

class OpenBoxListener implements ActionCallback {
	final RewardSlot slot;
	
	OpenBoxListener(RewardSlot slot) {
		this.slot = slot;
	}
	@Override
	public void onCallback(int arg0, String arg1) {
		DebugLog.log(GuildPanel.TAG, "打开宝箱");
		this.slot.owner.openTreasureBox(this.slot.self, 0, this.slot.slotIndex, -1);
	}
}
