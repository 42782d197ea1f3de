/*
 * Confirm callback for the no-ticket path: it ignores the dialog result and starts the panel's
 * refine in mode 1.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class AdvancedRefineFallback implements ActionCallback {
	final AdvancedRefineListener listener;

	AdvancedRefineFallback(AdvancedRefineListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(int result, String text) {
		this.listener.panel.startRefine(1);
	}
}
