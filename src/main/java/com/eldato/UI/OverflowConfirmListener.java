/*
 * Confirm callback for entering with a full bag: enters panel.selectedCopy as read when the
 * callback runs, whatever the result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class OverflowConfirmListener implements ActionCallback {

	final EliteCopyEnterListener listener;

	OverflowConfirmListener(EliteCopyEnterListener enterlistener) {
		listener = enterlistener;
	}

	@Override
	public void onCallback(int result, String text) {
		listener.panel.enterCopy(listener.panel.selectedCopy);
	}
}
