package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * End of world boss wave 2's window: the boss entry (function 47) goes, and the boss counts as
 * over unless the player is on the boss map (menu 47), where the map ends it.
 */
class StartCallback2 implements ActionCallback {
	@Override
	public void onCallback(int id, String param) {
		if (PowerPanel.currentMenu != 47) {
			BossMapScreen.bossInactive = true;
		}
		PowerPanel.getCurrent().setFunctionVisible(47, false);
		DialogManager.getInstance().removeDialog(BossMapScreen.secondEndTimer);
		BossMapScreen.secondEndTimer = null;
	}
}
