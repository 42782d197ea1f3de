package com.eldato.UI;

import com.eldato.XianMo_OL.App;
import com.eldato.XianMo_OL.CityScene;

/**
 * 确认按钮处理，选择公告天下时先确认消耗金锭
 */
class WorldAnnounceListener implements ClickListener {

	/**
	 * Outer class reference
	 */
	final BattleScreen3 screen;

	WorldAnnounceListener(BattleScreen3 screen) {
		this.screen = screen;
	}

	@Override
	public boolean onClick(Widget source) {
		// While the mail popup is shown, a tap only dismisses it and skips the state checks below;
		// the city's music is brought back either way.
		if(MailDialog.getInstance() != null && MailDialog.getInstance().popupShown){
			MailDialog.getInstance().popupShown = false;
		}else if (screen.screen.appearAni == 1) {
			if (screen.announceMenu.isChecked()) {
				// Asks for confirmation before spending, showing menuLocked as the gold cost;
				// AnnounceResultListener acts on the answer.
				MessageBox.show("公告天下", "您已选择公告天下，将消耗<img>/ui/menu_icon_yb.png</><0xffffff00>"
						+ screen.screen.menuLocked + "</>|是否确定？",
						new AnnounceResultListener(this), null);
			} else if (screen.challengeMenu.isChecked()) {
				TipPanel.changeSceneState(screen.screen, screen.screen.overlay,
						(byte) 1);
			}else {
				screen.screen.nextState = 1;
			}
		} else if (screen.screen.appearAni == 2) {
			screen.screen.nextState = screen.screen.bgAniDone;
		}

		// 恢复主城背景音乐（已在播放则不重新开始）
		App.getInstance().playSound(CityScene.getInstance().cityData.getMusic(), 100, true);
		return true;
	}
}
