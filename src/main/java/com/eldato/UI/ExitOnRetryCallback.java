/*
 * Exit action built around an HttpResultHandler; calling it with any id or tag ends the app.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ExitOnRetryCallback implements ActionCallback {

	final HttpResultHandler handler;
	ExitOnRetryCallback(HttpResultHandler screen)
	{handler = screen;}
	
	@Override
	public void onCallback(int id, String tag) {
		App.getInstance().exit();
	}

}
