/*
 * Confirm callback for converting every spirit: on any result it has the panel send request code
 * 8.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

class ConvertAllConfirmListener implements ActionCallback {
	final ConvertAllTouchListener listener;

	ConvertAllConfirmListener(ConvertAllTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCallback(int result, String text) {
		this.listener.panel.sendRequest((byte) 8);
	}
}
