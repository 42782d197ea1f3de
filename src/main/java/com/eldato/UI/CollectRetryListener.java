/*
 * Confirm callback for the paid single-gather dialog: calls gather on the click listener's panel
 * whatever the result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class CollectRetryListener implements ActionCallback {

	final CollectClickListener listener;

	CollectRetryListener(CollectClickListener collectlistener) {
		listener = collectlistener;
	}

	@Override
	public void onCallback(int result, String text) {
		listener.panel.gather();
	}
}
