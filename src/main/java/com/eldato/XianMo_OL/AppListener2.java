/*
 * Whatever code or message arrives, the callback restarts the full login on the app's activity.
 */
package com.eldato.XianMo_OL;

import com.eldato.UI.LoginView;

class AppListener2 implements ActionCallback {
	final App app;

	AppListener2(App app) {
		this.app = app;
	}

	@Override
	public void onCallback(int code, String message) {
		LoginView.restartLoginFull(app.getActivity());
	}
}
