/*
 * Confirm callback for the reset dialog: calls the static ElitePanel.requestReset with the panel
 * and its current city, ignoring the result code.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ResetConfirmListener implements ActionCallback {

	final ResetCopyClickListener listener;

	ResetConfirmListener(ResetCopyClickListener resetlistener) {
		listener = resetlistener;
	}

	@Override
	public void onCallback(int result, String text) {
		ElitePanel.requestReset(listener.panel, listener.panel.currentCity);
	}
}
