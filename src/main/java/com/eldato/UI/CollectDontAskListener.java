/*
 * Option callback for the quick-gather dialog: a result of 1 sets GatherPanel.askQuickGather to
 * false, and any other value sets it back to true.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class CollectDontAskListener implements ActionCallback {

	final CollectClickListener listener;

	CollectDontAskListener(CollectClickListener collectlistener) {
		listener = collectlistener;
	}

	@Override
	public void onCallback(int result, String text) {
		if (result == 1) {
			GatherPanel.askQuickGather = false;
		} else {
			GatherPanel.askQuickGather = true;
		}
	}
}
