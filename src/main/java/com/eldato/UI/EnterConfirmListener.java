/*
 * Confirm callback for entering a copy already passed today: enters panel.selectedCopy as read
 * when the callback runs, whatever the result.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class EnterConfirmListener implements ActionCallback {

	final EliteCopyEnterListener listener;

	EnterConfirmListener(EliteCopyEnterListener enterlistener) {
		listener = enterlistener;
	}

	@Override
	public void onCallback(int result, String text) {
		listener.panel.enterCopy(listener.panel.selectedCopy);
	}
}
