package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Confirms the cross-server sign-up that SignUpListener asked about: the menu sends it.
 */
class SkillEffect implements ActionCallback {

	final SignUpListener listener;

	SkillEffect(SignUpListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(int id, String tag) {
		listener.menu.sendSignUp();
	}
}
