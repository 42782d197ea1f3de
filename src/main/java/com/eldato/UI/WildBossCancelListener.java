/*
 * Dialog callback that clears the owner's wiping and autoWipe flags, ignoring both arguments.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * 对话框回调：停止扫荡并关闭自动扫荡
 */
class WildBossCancelListener implements ActionCallback {
	final WipeView owner;

	WildBossCancelListener(WipeView wv) {
		this.owner = wv;
	}

	@Override
	public void onCallback(int arg, String arg1) {
		owner.wiping = false;
		owner.autoWipe = false;
	}
}
