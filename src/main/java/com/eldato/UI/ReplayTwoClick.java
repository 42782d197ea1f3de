/*
 * Shows the replay confirm dialog for the second list button; ReplayTwoConfirm reaches the screen
 * through owner, the RecordListPanel.
 */
package com.eldato.UI;

//点击第2个回放按钮, 确认是否观看
class ReplayTwoClick implements ClickListener {
	
	final RecordListPanel owner;
final CrossServerContestView screen;
	
	ReplayTwoClick(RecordListPanel _owner, CrossServerContestView _screen) {
		owner = _owner;
		screen = _screen;
	}
	
	@Override
	public boolean onClick(Widget source) {				
		MessageBox.showConfirm("跨服战记录", "观看战斗回放|是否确定？", new ReplayTwoConfirm(this), null);		
		return true;
	}
}
