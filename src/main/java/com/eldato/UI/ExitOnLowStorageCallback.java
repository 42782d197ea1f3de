/*
 * Exit action for the low-space dialog that PackageStorageCallback shows; any id or tag ends the
 * app.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class ExitOnLowStorageCallback implements ActionCallback {
	
	final PackageStorageCallback storageCheck;
	ExitOnLowStorageCallback(PackageStorageCallback g)
	{storageCheck = g;}

	@Override
	public void onCallback(int id, String tag) {
		App.getInstance().exit();
	}

}
