package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

/**
 * The faction flip game's cooldown ran out: the player is told cards can be turned again.
 */
class CooldownListener implements ActionCallback {
	@Override
	public void onCallback(int id, String param) {
		MessageManager2.getInstance().addNoticeSimple("帮派翻翻乐", "<0xff9afc00>帮派翻翻乐</>可以再次翻牌了！", 46,
				GameData.getServerTime(), MessageManager2.TYPE_PRIVATE);
	}
}
