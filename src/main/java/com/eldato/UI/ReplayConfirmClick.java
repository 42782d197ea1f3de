/*
 * Opens a confirm dialog before a replay is watched; ReplayConfirmCallback later reads
 * panel.screen and args, so both are kept here. The click is always reported as handled.
 */
package com.eldato.UI;

//点击回放观看战斗录像, 让玩家确认是否观看
class ReplayConfirmClick implements ClickListener {
	final BattleResultPanel panel;
	final CrossServerContestView screen;
	final String[] args;

	ReplayConfirmClick(BattleResultPanel panel, CrossServerContestView screen, String[] args) {
		this.panel = panel;
		this.screen = screen;
		this.args = args;
	}

	@Override
	public boolean onClick(Widget source) {
		MessageBox.showConfirm("跨服战记录", "观看战斗回放|是否确定？", new ReplayConfirmCallback(this), null);
		return true;
	}
}
