/*
 * Dialog action built with the login view that exits the app, ignoring its id and tag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ExitOnFailCallback implements ActionCallback {

	final LoginView screen;
	ExitOnFailCallback(LoginView s)
	{screen = s;}	
	
	@Override
	public void onCallback(int id, String tag) {
		App.getInstance().exit();
	}

}
