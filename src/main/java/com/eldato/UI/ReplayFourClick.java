/*
 * Shows the replay confirm dialog for the fourth list button; ReplayFourConfirm reaches the screen
 * through owner, the RecordListPanel.
 */
package com.eldato.UI;

//点击第4个回放按钮, 确认是否观看
class ReplayFourClick implements ClickListener {
	
	final RecordListPanel owner;
final CrossServerContestView screen;
	
	ReplayFourClick(RecordListPanel _owner, CrossServerContestView _screen) {
		owner = _owner;
		screen = _screen;
	}
	
	@Override
	public boolean onClick(Widget source) {				
		MessageBox.showConfirm("跨服战记录", "观看战斗回放|是否确定？", new ReplayFourConfirm(this), null);		
		return true;
	}
}
