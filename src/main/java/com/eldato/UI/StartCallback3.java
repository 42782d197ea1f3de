package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * End of the guild boss window: the boss counts as over unless the player is on the boss map
 * (menu 47).
 */
final class StartCallback3 implements ActionCallback {
	@Override
	public void onCallback(int id, String param) {
		if (PowerPanel.currentMenu != 47) {
			BossMapScreen.bossInactive = true;
		}
		DialogManager.getInstance().removeDialog(BossMapScreen.thirdEndTimer);
		BossMapScreen.thirdEndTimer = null;
	}
}
