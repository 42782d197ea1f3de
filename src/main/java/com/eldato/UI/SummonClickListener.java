/*
 * Asks the player, in a dialog titled with the guild name, to confirm summoning a helper for 50
 * gold; the confirm callback does the coin check and sends the request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class SummonClickListener implements ClickListener {
	final EquipPanel panel;

	SummonClickListener(EquipPanel panel) {
		this.panel = panel;
	}
	@Override
	public boolean onClick(Widget widget) {
		DebugLog.log("帮派活动", "召换");
		MessageBox.showConfirm(""+this.panel.guildInfo.name, 
				"召唤1名助手立即开始战斗|将消耗50金锭|是否确定召唤？", new SummonConfirmListener(this), null);
		return true;
	}

}
