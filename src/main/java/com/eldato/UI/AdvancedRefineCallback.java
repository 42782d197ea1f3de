/*
 * Confirm callback for the ticket path: whatever the dialog result, it starts the panel's refine
 * in mode 2.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class AdvancedRefineCallback implements ActionCallback {
	final AdvancedRefineListener listener;

	AdvancedRefineCallback(AdvancedRefineListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(int result, String text) {
		this.listener.panel.startRefine(2);
	}
}
