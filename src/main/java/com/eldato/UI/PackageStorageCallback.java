/*
 * Dialog action that checks free space captured at construction before a package download. When
 * freeBytes is at least requiredBytes, so equal counts as enough, it downloads url to path.
 * Otherwise it shows a low-space notice whose action exits.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class PackageStorageCallback implements ActionCallback {

	final HttpResultHandler handler;
	final long freeBytes;
	final long requiredBytes;
	final String url;
	final String path;
	PackageStorageCallback(HttpResultHandler screen, long f, long e, String u, String p)
	{
		handler = screen;
		freeBytes = f;
		requiredBytes = e;
		url=u;
		path=p;
	}
	
	@Override
	public void onCallback(int id, String tag) {

		if(freeBytes >= requiredBytes)
		{
			handler.loginView.startDownload(url, path, handler.loginView.downloadListener);
		}
		else
		{
			MessageBox.show("提示", 
					"卡存储空间不足，无法下载程序包，请清理卡存储后再进入游戏即可", 
					new ExitOnLowStorageCallback(this));
		}
	}

}
