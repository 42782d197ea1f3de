/*
 * Exit action for UpdateWorker's missing-storage dialog; invoking it ends the app regardless of id
 * or tag.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ExitOnUpdateCallback implements ActionCallback {

	final UpdateWorker updateWorker;
	ExitOnUpdateCallback(UpdateWorker u)
	{updateWorker = u;}
	
	@Override
	public void onCallback(int id, String tag) {
		App.getInstance().exit();
	}

}
