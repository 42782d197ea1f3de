/*
 * Sends a guild rally from the equip panel, or asks the player to wait while 15 seconds have not
 * yet passed since EquipPanel.lastRallyTime.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class RallyClickListener implements ClickListener {
	final EquipPanel panel;
	RallyClickListener(EquipPanel panel) {
		this.panel = panel;
	}

	@Override
	public boolean onClick(Widget widget) {
		DebugLog.log("帮派活动", "召集");
		// At exactly 15000 ms the rally is still blocked; the check needs strictly more.
		if(System.currentTimeMillis()-EquipPanel.lastRallyTime > 15*1000){
			this.panel.sendRally();
		} else{ 
			MessageBox.showMessage("帮派互动", 
					"召集令已经发出，请休息一下，稍候再发",
					null);
		}
		return true;
	}

}
