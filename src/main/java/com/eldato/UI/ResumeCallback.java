/*
 * Dialog action that calls setNoticeState on the handler's login view, ignoring id and tag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ResumeCallback implements ActionCallback {

	final HttpResultHandler handler;
	ResumeCallback(HttpResultHandler screen)
	{handler = screen;}
	
	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.setNoticeState();
	}

}
