/*
 * Dialog action that downloads the stored url to the stored path, with progress going to the login
 * view's downloadListener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class RetryDownloadWithUrlCallback implements ActionCallback {

	final HttpResultHandler handler;
	final String url;
	final String path;
	RetryDownloadWithUrlCallback(HttpResultHandler screen, String u, String p)
	{handler = screen; url = u; path=p;}
	
	@Override
	public void onCallback(int id, String tag) {
		handler.loginView.startDownload(url, path, handler.loginView.downloadListener);
	}

}
