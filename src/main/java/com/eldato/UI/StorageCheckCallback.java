/*
 * Dialog action that checks free space captured at construction before downloading the current
 * resource row. When freeBytes is at least requiredBytes it downloads column 2 to column 1.
 * Otherwise it hides the progress bar and shows a notice whose action exits.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.App;

class StorageCheckCallback implements ActionCallback {

	final LoginView screen;
	final long freeBytes;
	final long requiredBytes;
	StorageCheckCallback(LoginView s, long f, long e)
	{screen = s; freeBytes = f; requiredBytes = e;}
	
	@Override
	public void onCallback(int id, String tag) {
		if(freeBytes >= requiredBytes)
		{
			screen.startDownload(screen.resourceInfo[screen.downloadIndex][2], screen.resourceInfo[screen.downloadIndex][1], screen.downloadListener);
		}
		else
		{
			App.getInstance().getLoadingView().hideProgress();
			MessageBox.show("提示", "内存卡剩余空间不足，无法下载资源包", 
					new ExitOnStorageFullCallback(this));
		}
	}

}
