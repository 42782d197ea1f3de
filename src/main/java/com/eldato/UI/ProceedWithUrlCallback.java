/*
 * Dialog action that sets isVideoPlaying on the screen, then passes the stored url string to
 * setupApk.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ProceedWithUrlCallback implements ActionCallback {

	final LoginView screen;
	final String url;
	ProceedWithUrlCallback(LoginView s, String u)
	{screen = s; url = u;}
	
	@Override
	public void onCallback(int id, String tag) {
		screen.isVideoPlaying = true;
		screen.setupApk(url);
	}

}
