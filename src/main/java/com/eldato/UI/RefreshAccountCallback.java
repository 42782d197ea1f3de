/*
 * Dialog action that resends the login request with the current App.getLoginParam() value through
 * the handler's login view.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class RefreshAccountCallback implements ActionCallback {

	final HttpResultHandler handler;
	RefreshAccountCallback(HttpResultHandler screen)
	{handler = screen;}
	
	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.sendLoginOfUser(App.getLoginParam());
	}

}
