/*
 * Handles a click on the player's second hero slot: reads knockoutData[curArea][0][1], and either
 * shows a no-information message or stores it as myRecord and asks the screen for that hero's
 * details.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.GameData;

//点击己方第二个人物, 请求人物信息
class HeroSlot1Click implements ClickListener {
	final CrossServerContestView screen;

	HeroSlot1Click(CrossServerContestView screen) {
		this.screen = screen;
	}

	@Override
	public boolean onClick(Widget source) {
		if ((GameData.getInstance().knockoutData == null)
				|| (GameData.getInstance().knockoutData[this.screen.curArea] == null)
				|| (GameData.getInstance().knockoutData[this.screen.curArea][0] == null)
				|| (GameData.getInstance().knockoutData[this.screen.curArea][0][1] == null)) {
			MessageBox.showMessage("提示", "无此人物信息", null);
		}else{
			this.screen.myRecord = GameData.getInstance().knockoutData[this.screen.curArea][0][1];
			// Record fields 0 and 2 must be numeric, or parseInt throws.
			this.screen.requestPartner(Integer.parseInt(this.screen.myRecord[0]),
					Integer.parseInt(this.screen.myRecord[2]));
			this.screen.showPlayerInfo = true;
		}
		return true;
	}
}
