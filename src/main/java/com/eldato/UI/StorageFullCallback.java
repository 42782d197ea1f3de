/*
 * Callback for the not-enough-storage message box. Whatever arguments it gets, it exits the app
 * through `App.exit`, and it does not use the parent callback it stores.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class StorageFullCallback
	implements ActionCallback
{

	StorageFullCallback(PatchDownloadCallback patchdownloadcallback)
	{
		super();
		parent = patchdownloadcallback;
	}

	@Override
	public void onCallback(int i, String s)
	{
		App.getInstance().exit();
	}

	final PatchDownloadCallback parent;
}
