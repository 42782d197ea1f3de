/*
 * Dialog action that asks the handler's login view to show its login dialog.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ShowPanelCallback implements ActionCallback {

	final HttpResultHandler handler;
	ShowPanelCallback(HttpResultHandler screen)
	{handler = screen;}
	
	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.showLoginDialog();
	}

}
