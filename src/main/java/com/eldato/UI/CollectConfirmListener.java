/*
 * Confirm callback for the quick-gather dialog: ignores the result and text, and runs quickGather
 * on the panel reached through the click listener.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class CollectConfirmListener implements ActionCallback {

	final CollectClickListener listener;

	CollectConfirmListener(CollectClickListener collectlistener) {
		listener = collectlistener;
	}

	@Override
	public void onCallback(int result, String npcName) {
		listener.panel.quickGather();
	}
}
