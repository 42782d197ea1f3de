/*
 * Dialog callback that advances the owner's wipe through tickWipe and then turns off autoWipe;
 * both arguments are ignored.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * 对话框回调：继续计时并关闭自动扫荡
 */
class WildBossResetListener implements ActionCallback {
	final WipeView owner;

	WildBossResetListener(WipeView wv) {
		this.owner = wv;
	}

	@Override
	public void onCallback(int arg, String arg1) {
		owner.tickWipe();
		owner.autoWipe = false;
	}
}
