/*
 * Sign-up click handler that branches on the server time compared with the contest's sign-up
 * window.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.CityScene;
import com.eldato.XianMo_OL.GameData;

class SignUpListener implements ClickListener {

	 SignUpListener(final CrossServerMenu menu) {
		super();
		this.menu = menu;
	}

	final CrossServerMenu menu;
	
	@Override
	public boolean onClick(final Widget button) {
		// Before the window opens, only a notice is shown.
		if (GameData.getServerTime() < CrossServerContestView.signupStart) {
			MessageBox.showMessage("提示",
					"报名时间未到", null);
			return true;
		}
		// The end time itself still counts as inside the window and asks for confirmation. After
		// it, the menu switches to area 3 and the city scene opens UI 77 for that area.
		if (GameData.getServerTime() <= CrossServerContestView.signupEnd) {
			MessageBox.showConfirm("跨服战报名", "确定要报名此区吗?",
					new SkillEffect(this), null);
		} else {
			this.menu.area = 3;
			CityScene.getInstance().openUI(
					77,
					0, this.menu.area);
		}
		return true;
	}

}
