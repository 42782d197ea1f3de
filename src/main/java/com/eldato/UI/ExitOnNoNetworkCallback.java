/*
 * Exit action for the no-network notice that ConfirmQuitCallback shows; any id or tag ends the
 * app.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ExitOnNoNetworkCallback implements ActionCallback {
	
	final ConfirmQuitCallback quitDialog;
	ExitOnNoNetworkCallback(ConfirmQuitCallback d)
	{
		quitDialog = d;
	}

	@Override
	public void onCallback(int id, String tag) {
		App.getInstance().exit();
	}
}
