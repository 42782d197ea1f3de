package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Three minutes (warnLeadMs) before world boss wave 2: the players are told the boss is coming,
 * and the boss entry (function 47) shows so they can go to its map.
 */
final class OpenWarningCallback2 implements ActionCallback {
	@Override
	public void onCallback(int id, String param) {
		OpenWarningCallback1.warn(BossMapScreen.bossTypeTwo);
	}
}
