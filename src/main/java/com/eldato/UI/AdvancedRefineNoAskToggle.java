/*
 * Checkbox callback for the ticket confirm dialog: result 1 clears the shared
 * ask-before-advanced-refine flag, and any other result sets it again.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class AdvancedRefineNoAskToggle implements ActionCallback {
	final AdvancedRefineListener listener;

	AdvancedRefineNoAskToggle(AdvancedRefineListener listener) {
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
