/*
 * Dialog action that sets the login view's isVideoPlaying flag and then hands the stored file path
 * to setupApk.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ProceedWithFileCallback implements ActionCallback {

	final HttpResultHandler handler;
	final String filePath;
	ProceedWithFileCallback(HttpResultHandler screen, String fp)
	{handler = screen; filePath = fp;}
	
	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.isVideoPlaying = true;
		handler.loginView.setupApk(filePath);
	}

}
