/*
 * Shows the replay confirm dialog for the fifth list button; ReplayFiveConfirm reaches the screen
 * through owner, the RecordListPanel.
 */
package com.eldato.UI;

//点击第5个回放按钮, 确认是否观看
class ReplayFiveClick implements ClickListener {
	
	final RecordListPanel owner;
final CrossServerContestView screen;
	
	ReplayFiveClick(RecordListPanel _owner, CrossServerContestView _screen) {
		owner = _owner;
		screen = _screen;
	}
	
	@Override
	public boolean onClick(Widget source) {				
		MessageBox.showConfirm("跨服战记录", "观看战斗回放|是否确定？", new ReplayFiveConfirm(this), null);		
		return true;
	}
}
