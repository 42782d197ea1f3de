package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * The "don't ask again" box of the cornucopia's batch confirmation: 1 turns the confirmation off,
 * any other value back on.
 */
class CancelListener implements ActionCallback {
	final CornucopiaPanel owner;

	CancelListener(CornucopiaPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		CornucopiaPanel.skipBuyConfirm = id != 1;
	}
}
