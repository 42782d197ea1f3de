/*
 * Starts a guild battle from the equip panel when the team has at least two members, by sending
 * request type 2; otherwise it shows a message that the team is too small.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.DebugLog;

class StartBattleListener2 implements ClickListener {
	final EquipPanel panel;
	StartBattleListener2(EquipPanel panel) {
		this.panel = panel;
	}
	@Override
	public boolean onClick(Widget widget) {
		if(this.panel.team != null && this.panel.team.memberCount()>=2){
			DebugLog.log("帮派活动", "开始战斗请求 ");
			this.panel.requestType = 2;
			this.panel.sendRequest(this.panel.requestType);
		}
		else{
			MessageBox.showMessage("帮派活动", 
					"队伍人数不足，无法开始战斗", null);
		}
		return true;
	}
}
