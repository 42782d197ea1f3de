/*
 * Tears down the countdown opened after an accepted act 1711 reply: it clears the showing flag,
 * removes the dialog and drops the static reference.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class LoadingCloseCallback implements ActionCallback {

	final MessageHttpListener owner;

	LoadingCloseCallback(MessageHttpListener messagehttplistener1) {
		owner = messagehttplistener1;
	}

	@Override
	public void onCallback(int type, String msg) {
		SkillPanel.countdownShowing = false;
		DialogManager.getInstance().removeDialog(SkillPanel.countdown);
		SkillPanel.countdown = null;
	}
}
