package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Closes the "not logged in" prompt by showing the login dialog again.
 */
class BackToLoginCallback implements ActionCallback {

	final HttpResultHandler handler;

	BackToLoginCallback(HttpResultHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.showLoginDialog();
	}
}
