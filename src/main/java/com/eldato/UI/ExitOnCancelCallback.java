/*
 * Exit action built around an HttpResultHandler; invoking it with any id or tag ends the app.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ExitOnCancelCallback implements ActionCallback {

	final HttpResultHandler handler;
	ExitOnCancelCallback(HttpResultHandler actionHandler)
	{handler = actionHandler;}
	
	@Override
	public void onCallback(int id, String tag) {
		App.getInstance().exit();
	}

}
