/*
 * Shows the replay confirm dialog for the first list button; ReplayOneConfirm reaches the screen
 * through owner, the RecordListPanel.
 */
package com.eldato.UI;

//点击第1个回放按钮, 确认是否观看
class ReplayOneClick implements ClickListener {
	
	final RecordListPanel owner;
final CrossServerContestView screen;
	
	ReplayOneClick(RecordListPanel _owner, CrossServerContestView _screen) {
		owner = _owner;
		screen = _screen;
	}
	
	@Override
	public boolean onClick(Widget source) {				
		MessageBox.showConfirm("跨服战记录", "观看战斗回放|是否确定？", new ReplayOneConfirm(this), null);		
		return true;
	}
}
