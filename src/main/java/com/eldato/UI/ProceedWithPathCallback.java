/*
 * Dialog action that raises isVideoPlaying on the handler's login view before passing the stored
 * path string to setupApk.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ProceedWithPathCallback implements ActionCallback {

	final HttpResultHandler handler;
	final String filePath;
	ProceedWithPathCallback(HttpResultHandler handler2, String fp)
	{handler = handler2; filePath=fp;}
	
	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.isVideoPlaying = true;
		handler.loginView.setupApk(filePath);
	}

}
