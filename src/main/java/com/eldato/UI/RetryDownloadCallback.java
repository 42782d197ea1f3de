/*
 * Dialog action that restarts the download for the current resourceInfo row, with column 2 as
 * source and column 1 as target.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RetryDownloadCallback implements ActionCallback {

	final LoginView screen;
	RetryDownloadCallback(LoginView s)
	{screen = s;}
	
	@Override
	public void onCallback(int id, String tag) {
		screen.startDownload(screen.resourceInfo[screen.downloadIndex][2], screen.resourceInfo[screen.downloadIndex][1], screen.downloadListener);
	}

}
