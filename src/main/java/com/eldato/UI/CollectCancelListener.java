/*
 * Option callback for the paid single-gather confirmation: a result of 1 turns off the static
 * GatherPanel.askGather, so later paid gathers run without the dialog.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class CollectCancelListener implements ActionCallback {

	final CollectClickListener listener;

	CollectCancelListener(CollectClickListener collectlistener) {
		listener = collectlistener;
	}

	@Override
	public void onCallback(int result, String text) {
		// Any other result leaves the shared flag as it was, unlike the quick-gather option
		// callback, which sets its flag back to true.
		if (result == 1) {
			GatherPanel.askGather = false;
		}
	}
}
