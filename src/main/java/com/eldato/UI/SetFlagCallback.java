/*
 * Dialog action whose only effect is setting isShowingTip to true on the handler's login view.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class SetFlagCallback implements ActionCallback {

	final HttpResultHandler handler;
	SetFlagCallback(HttpResultHandler screen)
	{handler = screen;}
	
	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.isShowingTip = true;
	}

}
