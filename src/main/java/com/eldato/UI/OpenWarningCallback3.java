package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

/**
 * Three minutes (warnLeadMs) before the guild boss: the faction is told the boss is coming.
 */
final class OpenWarningCallback3 implements ActionCallback {
	@Override
	public void onCallback(int id, String param) {
		String bossName = OpenWarningCallback1.bossName(BossMapScreen.bossTypeThree);
		MessageManager2.getInstance().addNoticeSimple("帮派BOSS即将开始", "<0xffffff00>" + bossName + "</>即将侵入本帮，请做好迎战准备。", 46,
				GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
		BossMapScreen.bossInactive = false;
	}
}
