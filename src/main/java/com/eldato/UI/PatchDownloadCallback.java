/*
 * Runs when the patch prompt is answered, using a free-space figure and a required-space figure
 * fixed at construction. If there is enough space, LoginView starts downloading the patch to its
 * path with its own download listener. Otherwise a message box is shown whose
 * `StorageFullCallback` exits the app.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class PatchDownloadCallback
	implements ActionCallback
{

	PatchDownloadCallback(HttpResultHandler httpresulthandler, long l, long l1, String s, String s1)
	{
		super();
		handler = httpresulthandler;
		freeSpace = l;
		requiredSpace = l1;
		patchUrl = s;
		patchPath = s1;
	}

	@Override
	public void onCallback(int i, String s)
	{
		// Free space equal to the required space counts as enough.
		if(freeSpace >= requiredSpace)
			handler.loginView.startDownload(patchUrl, patchPath, handler.loginView.downloadListener);
		else
			MessageBox.show("\u63D0\u793A", "\u5361\u5B58\u50A8\u7A7A\u95F4\u4E0D\u8DB3\uFF0C\u65E0\u6CD5\u4E0B\u8F7D\u8865\u4E01\u6587\u4EF6\uFF0C\u8BF7\u6E05\u7406\u5361\u5B58\u50A8\u540E\u518D\u8FDB\u5165\u6E38\u620F\u5373\u53EF", new StorageFullCallback(this));
	}

	final HttpResultHandler handler;
	final long freeSpace;
	final long requiredSpace;
	final String patchUrl;
	final String patchPath;
}
