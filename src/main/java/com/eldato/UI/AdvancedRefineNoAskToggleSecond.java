/*
 * Checkbox callback for the coin confirm dialog, with the same effect: result 1 clears the panel's
 * static ask flag, and any other result sets it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class AdvancedRefineNoAskToggleSecond implements ActionCallback {
	final AdvancedRefineListener listener;

	AdvancedRefineNoAskToggleSecond(AdvancedRefineListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(int result, String text) {
		if (result == 1) {
			RefinePanel.askBeforeAdvancedRefine = false;
		} else {
			RefinePanel.askBeforeAdvancedRefine = true;
		}

	}
}
