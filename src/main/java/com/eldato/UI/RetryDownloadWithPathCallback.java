/*
 * Dialog action that starts a download of the stored url to the stored path, reporting through the
 * login view's download listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RetryDownloadWithPathCallback implements ActionCallback {

	final HttpResultHandler handler;
	final String url;
	final String path;
	RetryDownloadWithPathCallback(HttpResultHandler handler2, String u, String p)
	{handler=handler2; url=u;path=p;}
	
	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.startDownload(url, path, handler.loginView.downloadListener);
	}

}
