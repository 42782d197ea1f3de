/*
 * Callback given to the alert shown for a rejected act 1711 reply: it removes the owner's message
 * from the store and flags that row so the dialog deletes it.
 */
package com.eldato.UI;

import com.eldato.XianMo_OL.ActionCallback;
import com.eldato.XianMo_OL.MessageManager2;

class ActionDoneCallback implements ActionCallback {

	final MessageHttpListener owner;

	ActionDoneCallback(MessageHttpListener messagehttplistener) {
		owner = messagehttplistener;
	}

	@Override
	public void onCallback(int type, String msg) {
		// 移除消息
		MessageManager2.getInstance().removeMessage(
				owner.messageView.entry, 2);
		owner.screen.pendingRequestRemoval = owner.messageView;
		owner.screen.pendingRequestDelete = true;
	}
}
