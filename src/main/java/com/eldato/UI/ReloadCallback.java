/*
 * Dialog action that has the handler's login view send the server-list request.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ReloadCallback implements ActionCallback {

	final HttpResultHandler handler;
	ReloadCallback(HttpResultHandler screen)
	{handler = screen;}
	
	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.sendGetServerList();
	}

}
