/*
 * Answers a confirm dialog by passing the login view's messageArray[1] to setupApk; the id and
 * message are ignored.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.LoginView;

class DefaultConfirmCallback implements ActionCallback {
	final MainActivity activity;

	DefaultConfirmCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCallback(int id, String msg) {
		LoginView.getInstance().setupApk(LoginView.getInstance().messageArray[1]);
	}
}
