/*
 * After the player confirms, saves the screen's current state in defaultMode, sets state to 5 and
 * requests the battle log whose id is args[4] of the result row.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

//确定后请求战斗回放数据
class ReplayConfirmCallback implements ActionCallback {
	final ReplayConfirmClick owner;

	ReplayConfirmCallback(ReplayConfirmClick owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String value) {
		this.owner.panel.screen.defaultMode = this.owner.panel.screen.state;
		this.owner.panel.screen.state = 5;
		this.owner.panel.screen.requestBattleLog(Integer.parseInt(this.owner.args[4]));
	}
}
