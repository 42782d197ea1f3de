package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;

/**
 * Confirms the quick batch draw of the cornucopia: the batch is started as if no confirmation
 * were asked, with the same checks of ingots and bag space.
 */
class ConfirmListener implements ActionCallback {
	final CornucopiaPanel owner;

	ConfirmListener(CornucopiaPanel owner) {
		this.owner = owner;
	}

	@Override
	public void onCallback(int id, String param) {
		boolean ask = CornucopiaPanel.skipBuyConfirm;
		CornucopiaPanel.skipBuyConfirm = false;
		owner.onClick(owner.taobaoButton);
		CornucopiaPanel.skipBuyConfirm = ask;
	}
}
