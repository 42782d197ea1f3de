package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.GameData;
import com.eldato.XianMo_OL.MessageManager2;

/**
 * Three minutes (warnLeadMs) before world boss wave 1: the players are told the boss is coming,
 * and the boss entry (function 47) shows so they can go to its map.
 */
final class OpenWarningCallback1 implements ActionCallback {
	@Override
	public void onCallback(int id, String param) {
		warn(BossMapScreen.bossTypeOne);
	}

	/** Tells the players that world boss type is coming, and shows the boss entry (function 47). */
	static void warn(int type) {
		MessageManager2.getInstance().addNoticeSimple("世界BOSS即将开始", "<0xffffff00>" + bossName(type) + "</>即将侵入仙魔大陆，请做好迎战准备。", 47,
				GameData.getServerTime(), MessageManager2.TYPE_PUBLIC);
		PowerPanel.getCurrent().setFunctionVisible(47, true);
		BossMapScreen.bossInactive = false;
	}

	/** The name of boss type (from 1) among the world boss names; "BOSS" when they have none. */
	static String bossName(int type) {
		String[] names = GameData.getInstance().worldBossNames;
		return names != null && names.length >= type ? names[type - 1] : "BOSS";
	}
}
