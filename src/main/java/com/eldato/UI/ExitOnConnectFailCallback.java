/*
 * Exit action for the connect-failure dialog that ConnectResultListener shows; any id or tag ends
 * the app.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ExitOnConnectFailCallback implements ActionCallback {

	final ConnectResultListener connectListener;
	ExitOnConnectFailCallback(ConnectResultListener l)
	{connectListener= l;}
	
	@Override
	public void onCallback(int id, String tag) {
		App.getInstance().exit();
	}
}
