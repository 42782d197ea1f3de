package com.eldato.bbs;

import android.os.Message;

import com.eldato.XianMo_OL.TextListener;

/**
 * Hands a page of threads from the network thread to the list screen's handler: what is the
 * status (0 for a page), "strData" the reply text.
 */
class PageLoadCallback implements TextListener {
	final XianmoBBSListActivity activity;

	PageLoadCallback(XianmoBBSListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onText(int act, int result, String data) {
		Message message = activity.handler.obtainMessage(result);
		message.getData().putString("strData", data);
		activity.handler.sendMessage(message);
	}
}
