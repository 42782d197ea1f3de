/*
 * Exit action for the space-shortage dialog that StorageCheckCallback shows; any id or tag ends
 * the app.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ExitOnStorageFullCallback implements ActionCallback {
	
	final StorageCheckCallback storageCheck;
	ExitOnStorageFullCallback(StorageCheckCallback g)
	{storageCheck = g;}

	@Override
	public void onCallback(int id, String tag) {
		App.getInstance().exit();
	}

}
